package eu.garvoto.diary;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.IOException;

/**
 * Write statistics pages of the diary
 */
public class StatisticsWriter
{
    DiaryWriter report;        // this is the parent

    public StatisticsWriter(DiaryWriter parent)
    {
        report = parent;
    }

    private void writeLine(String text) throws IOException
    {
        report.writeLine(text);
    }

    // escape text for use inside a single-quoted JavaScript string in a script block
    private static String escapeJavaScript(String text)
    {
        // Backslashes must be doubled first; done later, this step would also double the
        // backslashes just added before quotes. "<" becomes \x3c so a name holding "</script>"
        // cannot end the enclosing script block. U+2028 and U+2029 are escaped because JavaScript
        // before ES2019 treats them as line ends inside a string literal. Example: O'Brien becomes
        // O\'Brien.
        return text.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                .replace("\n", "\\n").replace("\r", "\\r") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    // write the header of the statistics table (per contact) in the SMS Diary
    private void writeTableHeader() throws IOException
    {
        Resources resources = report.context.getResources();
        String tableTitle = resources.getString(R.string.garvoto_statistics_name);
        String sentLabel = resources.getString(R.string.garvoto_statistics_sent_count);
        String recvLabel = resources.getString(R.string.garvoto_statistics_received_count);
        String totalLabel = resources.getString(R.string.garvoto_statistics_total_formatted);
        String perDayLabel = resources.getString(R.string.garvoto_statistics_table_per_day_title);

        // Opens the div and table that writePerDayStatistics closes. The column order here (name,
        // received, sent, total, per day) must match writeContactRow and both totals rows.
        writeLine("    <div class=\"contactsTableSentReceivedStats\">"); //$NON-NLS-1$
        writeLine("  <table align=\"center\" width=\"100%\" cellspacing=\"0\" cellpadding=\"2\">"); //$NON-NLS-1$
        writeLine("    <tr>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"left\">" + tableTitle +"</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">" + recvLabel + "</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">&nbsp;&nbsp;" + sentLabel + "</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">&nbsp;&nbsp;" + totalLabel + "</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">&nbsp;&nbsp;" + perDayLabel + "</td>"); //$NON-NLS-1$
    }

    // generate the total line of the table:
    @SuppressLint("DefaultLocale")
    private void writePerDayStatistics() throws IOException
    {
        int sentSms =report.context.smsReader.getSentCount();
        int receivedSms =report.context.smsReader.getInboxCount();
        int sentMms =report.context.mmsReader.getSentCount();
        int receivedMms =report.context.mmsReader.getInboxCount();

        // Each total adds the SMS and MMS counts.
        int totalSent = sentSms+sentMms;
        int totalReceived = receivedSms+receivedMms;

        int days = report.context.diaryPages.daySpan();


        Resources resources = report.context.getResources();
        String msgPerDay = String.format(resources.getString(R.string.garvoto_statistics_per_day_count),days);
        int count = report.context.diaryPages.countDistinct();
        String totalLabel = resources.getString(R.string.garvoto_statistics_total_formatted);
        int total = totalSent + totalReceived;
        // String.format without a Locale uses the default locale, so the decimal separator can be
        // a comma; the lint warning for this is suppressed above. Example: 30 received over 7 days
        // gives 4.29.
        String perDayReceived = String.format("%.2f", ((float)totalReceived/ (float)days));
        String perDaySent     = String.format("%.2f", ((float)totalSent/ (float)days));
        String perDayTotal    = String.format("%.2f", ((float)total/ (float)days));

        // Contact rows use statRowB on even indices. If count equals the number of contact rows,
        // an even count leaves the last row in statRowA, the same class as the totals rows below.
        // This blank statRowB row keeps the alternation. Example: 4 rows end at index 3
        // (statRowA), so the spacer is added.
        if (count %2 == 0)
        {
            writeLine("    <tr>"); //$NON-NLS-1$
            writeLine("      <td class=\"statRowB\" colspan=\"5\"> </td>"); //$NON-NLS-1$
            writeLine("    </tr>"); //$NON-NLS-1$
        }

        // first line in table
        writeLine("    <tr>"); //$NON-NLS-1$
        // The totals row fills the first four columns. The per-day column stays empty because the
        // per-day values get their own row below.
        writeLine("      <td class=\"statRowA\" align=\"right\">" + totalLabel+"</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">" + (totalReceived) +"</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">" + (totalSent) +"</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">" + (total) +"</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">" + "" +"</td>"); //$NON-NLS-1$
        writeLine("    </tr>"); //$NON-NLS-1$

        // second line in same table
        writeLine("    <tr>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">" + msgPerDay+"</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">" + perDayReceived +"</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">" + perDaySent +"</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">" + perDayTotal +"</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"statRowA\" align=\"right\">" + "" +"</td>"); //$NON-NLS-1$
        writeLine("    </tr>"); //$NON-NLS-1$
        // These close the div and table opened by writeTableHeader.
        writeLine("</table>"); //$NON-NLS-1$
        writeLine("</div>"); //$NON-NLS-1$

    }

    // write the general activity chart (sent/received messages per month);
    // returns false when there is no data for the chart
    private boolean writeActivityChart() throws IOException
    {
        int months[][] = new int[3][12];  // create a 3x12, 3 rows (sent, received, total) x 12 columns (12 months)
        String dates[] = new String[12];
        // Returns before any output, so no month chart script is written and
        // writeChartPlaceholders leaves out its div.
        if (! report.context.diaryPages.computeMonthly(dates,months))
            {
                return false;
            }

        Resources resources = report.context.getResources();
        String generalActivityTitle = resources.getString(R.string.garvoto_statistics_table_general_activity_title);
        String labelDate = resources.getString(R.string.garvoto_statistics_table_general_activity_date);
        String labelReceived = resources.getString(R.string.garvoto_statistics_table_general_activity_received);
        String labelSent = resources.getString(R.string.garvoto_statistics_table_general_activity_sent);
        String labelTotal = resources.getString(R.string.garvoto_statistics_table_general_activity_total);
        String messagesAxis = resources.getString(R.string.garvoto_statistics_table_general_activity_messages_axis);

        // Each chart script declares its own global drawChart. The declaration is hoisted within
        // its script block, so setOnLoadCallback receives this block's function before the next
        // block replaces the global name. Data columns follow the rows of months (sent, received,
        // total), matching the header order. The id 'table_month_usage' is written by
        // writeChartPlaceholders only when this method returns true.
        String content = "<script type=\"text/javascript\">\n" + //$NON-NLS-1$
                "      google.load(\"visualization\", \"1\", {packages:[\"corechart\"]});\n" + //$NON-NLS-1$
                "      google.setOnLoadCallback(drawChart);\n" + //$NON-NLS-1$
                "      function drawChart() {\n" + //$NON-NLS-1$
                "        var data = google.visualization.arrayToDataTable([\n" + //$NON-NLS-1$
                "           ['"+labelDate+"', '"+labelSent+"', '"+labelReceived+"', '"+labelTotal+"'],\n" + //$NON-NLS-1$
                "           ['"+dates[0]+"',  "+months[0][0]+", "+months[1][0]+",  "+months[2][0]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[1]+"',  "+months[0][1]+", "+months[1][1]+",  "+months[2][1]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[2]+"',  "+months[0][2]+", "+months[1][2]+",  "+months[2][2]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[3]+"',  "+months[0][3]+", "+months[1][3]+",  "+months[2][3]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[4]+"',  "+months[0][4]+", "+months[1][4]+",  "+months[2][4]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[5]+"',  "+months[0][5]+", "+months[1][5]+",  "+months[2][5]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[6]+"',  "+months[0][6]+", "+months[1][6]+",  "+months[2][6]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[7]+"',  "+months[0][7]+", "+months[1][7]+",  "+months[2][7]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[8]+"',  "+months[0][8]+", "+months[1][8]+",  "+months[2][8]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[9]+"',  "+months[0][9]+", "+months[1][9]+",  "+months[2][9]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[10]+"',  "+months[0][10]+", "+months[1][10]+",  "+months[2][10]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "           ['"+dates[11]+"',  "+months[0][11]+", "+months[1][11]+",  "+months[2][11]+"]\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "        ]);\n" + //$NON-NLS-1$
                "        var options = {\n" + //$NON-NLS-1$
                "          title: '" + generalActivityTitle + "',\n"+ //$NON-NLS-2$
                "          vAxis: {title: '" + messagesAxis + "',  titleTextStyle: {color: 'black'}},\n" + //$NON-NLS-1$
                "\t       backgroundColor:{\n" + //$NON-NLS-1$
                "\t          stroke:'rgb(184,184,184)',\n" + //$NON-NLS-1$
                "             strokeWidth:5\n" + //$NON-NLS-1$
                "\t       },\n" + //$NON-NLS-1$
                "          colors:['yellow','green','black']\n" + //$NON-NLS-1$
                "      };\n" + //$NON-NLS-1$
                "    var chart = new google.visualization.LineChart(document.getElementById('table_month_usage'));\n" + //$NON-NLS-1$
                "    chart.draw(data, options);\n    }\n" + //$NON-NLS-1$
                "</script>"; //$NON-NLS-1$;

        report.writeLine(content);
        return true;
    }

    // write a chart of total activity (generated by all correspondents) per hour
    private void writeHourlyChart() throws IOException
    {
        int hours[][] = new int[3][12];  // create a 3x12, 3 rows (sent, received, total) x 12 columns (two-hour periods)
        report.context.diaryPages.computeHourly(hours);

        Resources resources = report.context.getResources();
        String tableActivityTitle = resources.getString(R.string.garvoto_statistics_table_hourly_activity_title);
        String labelHour = resources.getString(R.string.garvoto_statistics_table_hourly_activity_hour);

        // Column 0 holds the 22-24 period, so it is written last. Column k from 1 to 11 covers
        // hours 2(k-1) to 2k; for example, column 5 is 08-10. The id 'table_activity_hour' must
        // match the div in writeChartPlaceholders.
        String graphData = "<script type=\"text/javascript\">\n" + //$NON-NLS-1$
                " google.load(\"visualization\", \"1\", {packages:[\"corechart\"]});\n" + //$NON-NLS-1$
                "google.setOnLoadCallback(drawChart);\n" + //$NON-NLS-1$
                "function drawChart() {\n" + //$NON-NLS-1$
                " var data = google.visualization.arrayToDataTable([\n" + //$NON-NLS-1$
                "   ['"+labelHour+"', '"+resources.getString(R.string.garvoto_statistics_table_sent_messages)+"', '"+resources.getString(R.string.garvoto_statistics_table_received_messages)+"', '"+resources.getString(R.string.garvoto_statistics_table_total_messages)+"'],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "      ['24-02',  "+hours[0][1]+","+hours[1][1]+","+hours[2][1]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['02-04',  "+hours[0][2]+","+hours[1][2]+","+hours[2][2]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['04-06',  "+hours[0][3]+","+hours[1][3]+","+hours[2][3]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['06-08',  "+hours[0][4]+","+hours[1][4]+","+hours[2][4]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['08-10',  "+hours[0][5]+","+hours[1][5]+","+hours[2][5]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['10-12',  "+hours[0][6]+","+hours[1][6]+","+hours[2][6]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['12-14',  "+hours[0][7]+","+hours[1][7]+","+hours[2][7]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['14-16',  "+hours[0][8]+","+hours[1][8]+","+hours[2][8]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['16-18',  "+hours[0][9]+","+hours[1][9]+","+hours[2][9]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['18-20',  "+hours[0][10]+","+hours[1][10]+","+hours[2][10]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['20-22',  "+hours[0][11]+","+hours[1][11]+","+hours[2][11]+"],\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
                "      ['22-24',  "+hours[0][0]+","+hours[1][0]+","+hours[2][0]+"]\n" + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                "    ]);\n " + //$NON-NLS-1$
                "var options = {\n" + //$NON-NLS-1$
                "   title: '"+tableActivityTitle+"',\n" + //$NON-NLS-1$
                "             hAxis: {title: '"+labelHour+"',  titleTextStyle: {color: 'black'}},\n" + //$NON-NLS-1$
                "             vAxis: {title: '%',  titleTextStyle: {color: 'black'}},\n" + //$NON-NLS-1$
                "\tbackgroundColor:{\n" + //$NON-NLS-1$
                "\t        stroke:'rgb(184,184,184)',\n" + //$NON-NLS-1$
                "\t        strokeWidth:5\n" + //$NON-NLS-1$
                "\t      },\n" + //$NON-NLS-1$
                "     colors:['yellow','green','black']\n" + //$NON-NLS-1$
                "    };\n    var chart = new google.visualization.LineChart(document.getElementById('table_activity_hour'));\n" + //$NON-NLS-1$
                "    chart.draw(data, options);\n  }\n</script>\n"; //$NON-NLS-1$

        report.writeLine(graphData);
    }


    // write the bar chart of the top contacts;
    // the returned count later selects the height of the chart placeholder
    private int writeTopContactsChart() throws IOException
    {
        MessageList ml = report.context.diaryPages;

        // Must run before ml.threads is read below.
        ml.prepareThreads();
        Resources resources = report.context.getResources();
        String title = resources.getString(R.string.garvoto_statistics_table_top_contacts_title);
        String message = resources.getString(R.string.garvoto_statistics_table_general_activity_messages_axis);

        // The id 'table_top_contacts' must match the div written by writeChartPlaceholders.
        String part1 = "<script type=\"text/javascript\">\n" + //$NON-NLS-1$
                "    google.load(\"visualization\", \"1\", {packages:[\"corechart\"]});\n" + //$NON-NLS-1$
                "    google.setOnLoadCallback(drawChart);\n" + //$NON-NLS-1$
                "    function drawChart() {\n" + //$NON-NLS-1$
                "      var data = google.visualization.arrayToDataTable([\n" + //$NON-NLS-1$
                "         ['Contact', '"+resources.getString(R.string.garvoto_statistics_table_sent_messages)+"', '"+ //$NON-NLS-1$ //$NON-NLS-2$
                resources.getString(R.string.garvoto_statistics_table_received_messages)+"', '"+ //$NON-NLS-1$
                resources.getString(R.string.garvoto_statistics_table_total_messages)+"'],\n"; //$NON-NLS-1$
        report.writeLine(part1);

        int count = 0;
        while(count < ml.threads.size())
        {
            // A comma is written before every row but the first, so the array literal has no
            // trailing comma.
            if (count != 0)
                writeLine(","); //$NON-NLS-1$

            ThreadEntry entry = (ThreadEntry) ml.threads.get(count);
            // escape the name so it stays inside the JavaScript string literal; String.valueOf
            // turns a missing name into "null", as in the contacts table
            String name = escapeJavaScript(String.valueOf(entry.message.getDisplayAddress()));
            report.writeLine("['" + name + "'," + entry.sentCount + "," + entry.receivedCount + "," + entry.total + "]" + "\n");
            // The break comes before the increment, so at most 11 rows (indices 0 to 10) are
            // written. The returned count is 10 when the list has 11 or more entries, otherwise
            // the list size. Example: 5 contacts return 5; 20 contacts write 11 rows and return
            // 10.
            if (count == 10)
                break;
            count++;
        }

        String part2 = "          ]);\n\t     var options = {\n" + //$NON-NLS-1$
                "         title: '"+title+"',\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "         hAxis: {title: '"+message+"',  titleTextStyle: {color: 'black'}},\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "         colors:['yellow','green','black'],\n" + //$NON-NLS-1$
                "\t        backgroundColor:{\n" + //$NON-NLS-1$
                "\t          stroke:'rgb(184,184,184)',\n" + //$NON-NLS-1$
                "           strokeWidth:5\n" + //$NON-NLS-1$
                "         }\n" + //$NON-NLS-1$
                "      };\n" + //$NON-NLS-1$
                "    var chart = new google.visualization.BarChart(document.getElementById('table_top_contacts'));\n" + //$NON-NLS-1$
                "    chart.draw(data, options);\n  }\n" + //$NON-NLS-1$
                "</script>\n"; //$NON-NLS-1$;
        report.writeLine(part2);

        return count;
    }

    // write the bar chart of the top country codes
    private void writeTopCountryCodesChart() throws IOException
    {
        MessageList ml = report.context.diaryPages;
        // Codes are collected before prepareBuckets runs, and both steps come before
        // ml.buckets is read.
        ml.buildBuckets();
        ml.prepareBuckets();
        Resources resources = report.context.getResources();
        String title = resources.getString(R.string.garvoto_statistics_table_country_codes_title);
        String message = resources.getString(R.string.garvoto_statistics_table_general_activity_messages_axis);

        String part1 = "<script type=\"text/javascript\">\n" + //$NON-NLS-1$
                "    google.load(\"visualization\", \"1\", {packages:[\"corechart\"]});\n" + //$NON-NLS-1$
                "    google.setOnLoadCallback(drawChart);\n" + //$NON-NLS-1$
                "    function drawChart() {\n" + //$NON-NLS-1$
                "      var data = google.visualization.arrayToDataTable([\n" + //$NON-NLS-1$
                "         ['Code', '"+resources.getString(R.string.garvoto_statistics_table_sent_messages)+"', '"+resources.getString(R.string.garvoto_statistics_table_received_messages)+"', '"+resources.getString(R.string.garvoto_statistics_table_total_messages)+"'],\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
        report.writeLine(part1);

        int count = 0;
        while(count < ml.buckets.size())
        {
            if (count != 0)
                writeLine(","); //$NON-NLS-1$

            CountBucket entry = (CountBucket) ml.buckets.get(count);
            report.writeLine("['" + entry.countryCode + "'," + entry.sentTotal + "," + entry.receivedTotal + "," + entry.total + "]" + "\n");
            // Same cap as the top contacts chart: at most 11 rows, indices 0 to 10.
            if (count == 10)
                break;
            count++;
        }

        String part2 = "          ]);\n\t     var options = {\n" + //$NON-NLS-1$
                "         title: '"+title+"',\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "         hAxis: {title: '"+message+"',  titleTextStyle: {color: 'black'}},\n" + //$NON-NLS-1$ //$NON-NLS-2$
                "         colors:['yellow','green','black'],\n" + //$NON-NLS-1$
                "\t        backgroundColor:{\n" + //$NON-NLS-1$
                "\t          stroke:'rgb(184,184,184)',\n" + //$NON-NLS-1$
                "           strokeWidth:5\n" + //$NON-NLS-1$
                "         }\n" + //$NON-NLS-1$
                "      };\n" + //$NON-NLS-1$
                "    var chart = new google.visualization.BarChart(document.getElementById('table_top_country_codes'));\n" + //$NON-NLS-1$
                "    chart.draw(data, options);\n  }\n" + //$NON-NLS-1$
                "</script>\n"; //$NON-NLS-1$;
        report.writeLine(part2);
    }

    // write general short summary card of data in the diary - sent, received, total and messages per day
    public void writeSummaryCard() throws IOException
    {
        int sentSms =report.context.smsReader.getSentCount();
        int receivedSms =report.context.smsReader.getInboxCount();
        int sentMms =report.context.mmsReader.getSentCount();
        int receivedMms =report.context.mmsReader.getInboxCount();

        // total adds all four counts.
        int total = sentSms+receivedSms+sentMms+receivedMms;

        Resources resources = report.context.getResources();
        String tableTitleSent = resources.getString(R.string.garvoto_diary_main_title_sent);
        String tableTitleReceived = resources.getString(R.string.garvoto_diary_main_title_received);
        String tableTitleTotal = resources.getString(R.string.garvoto_diary_main_title_total);
        int days = report.context.diaryPages.daySpan();
        // A zero day count is raised to 1 so the per-day values stay finite; they then equal the
        // totals. Example: 14 sent over 7 days gives 2.0 per day.
        if (days == 0)
            days = 1;
        float perDaySent      =  ((float)(sentSms+sentMms)/days);
        float perDayReceived  = ((float)(receivedMms+receivedSms)/days);
        float perDayTotal     = ((float)(total)/days);

        // The same per-day format string is used for sent, received and total.
        String perDayFormat = resources.getString(R.string.garvoto_diary_main_card_statistics_msg_per_day);
        String perDaySentText = String.format(perDayFormat,perDaySent);
        String perDayReceivedText = String.format(perDayFormat,perDayReceived);

        // Cells run sent, total, received, unlike the column order of the contacts table.
        String headerOfSummaryTable = "<div class=\"generalTitleContainer\">\n" +
                "<table width=\"100%\" cellspacing=\"0\" cellpadding=\"2\">\n" +
                "\t<tr>\n" +
                "\t\t<td width=\"33%\">&nbsp;</td>\n" +
                "\t\t<td width=\"33%\">&nbsp;</td>\n" +
                "\t\t<td>&nbsp;</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td align=\"center\">\n" +
                "\t\t\t<div class=\"sent_received_text_title_numbers\">"+(sentSms+sentMms)+"</div>\n" +
                "\t\t</td>\n" +
                "\t\t<td align=\"center\">\n" +
                "\t\t\t<div class=\"sent_received_text_title_numbers\">"+(total)+"</div>\n" +
                "\t\t</td>\n" +
                "\t\t<td align=\"center\">\n" +
                "\t\t\t<div class=\"sent_received_text_title_numbers\">"+(receivedMms+receivedSms)+"</div>\n" +
                "\t\t</td>\n" +
                "\t</tr>\n" +
                "\t<tr>\n" +
                "\t\t<td align=\"center\">\n" +
                "\t\t\t<div class=\"start_end_text_title\">"+tableTitleSent+"</div>\n" +
                "\t\t\t<div class=\"statistics_per_day_text\">"+perDaySentText+"</div>\n" +
                "\t\t</td>\n" +
                "\t\t<td align=\"center\">\n" +
                "\t\t\t<div class=\"start_end_text_title\">"+tableTitleTotal+"</div>\n" +
                "\t\t\t<div class=\"statistics_per_day_text\">"+ String.format(perDayFormat,perDayTotal)+"</div>\n" +
                "\t\t</td>\n" +
                "\t\t<td align=\"center\">\n" +
                "\t\t\t<div class=\"start_end_text_title\">"+tableTitleReceived+"</div>\n" +
                "\t\t\t<div class=\"statistics_per_day_text\">"+perDayReceivedText+"</div>\n" +
                "\t\t</td>\n" +
                "\t</tr>\n" +
                "</table>\n</div>";
        writeLine(headerOfSummaryTable);
    }

    /**
     * Write a table row into the contacts table
     * @param name - name of the contact that is used in conversations
     * @param id - correspondent's ID that is used in conversations
     * @param msgOut - how many messages out have we sent
     * @param msgIn - how many messages have we received
     * @param count - count (used to select class of this element, so zig-zag pattern showup)
     */
    public void writeContactRow(String name, String id, int msgOut, int msgIn, int count) throws IOException
    {
        String cssGroup = "";
        // Even counts get statRowB and odd ones statRowA, so consecutive rows alternate.
        if (count % 2 == 0)
            cssGroup = "statRowB";
        else
            cssGroup = "statRowA";

        // The link target is the conversations file with the contact id as fragment. It is
        // HTML-encoded because it goes into an attribute value.
        String entry = TextUtils.htmlEncode(DiaryWriter.conversationsFileName + "#" + id);
        // String.valueOf turns a null name into the text "null".
        String displayName = TextUtils.htmlEncode(String.valueOf(name));
        int total = msgOut + msgIn;
        int days = report.context.diaryPages.daySpan();
        String perDay = String.format("%.2f",((float)(total)/ (float)(days)));

        writeLine("    <tr>"); //$NON-NLS-1$
        writeLine("      <td class=\"" + cssGroup + "\" align=\"left\"><a class=\"toc\" href=\"" + entry + "\">" + displayName + "</a></td>"); //$NON-NLS-1$
        writeLine("      <td class=\"" + cssGroup + "\" align=\"right\">" + msgIn + "</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"" + cssGroup + "\" align=\"right\">" + msgOut + "</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"" + cssGroup + "\" align=\"right\">" + total + "</td>"); //$NON-NLS-1$
        writeLine("      <td class=\"" + cssGroup + "\" align=\"right\">" + perDay + "</td>"); //$NON-NLS-1$
        writeLine("    </tr>"); //$NON-NLS-1$
    }

    /**
     * Writes the contacts table: header, one row per contact, then the totals rows. The order must
     * stay as it is because the header opens the table and the totals close it.
     */
    public void writeSummaryTable() throws IOException
    {
        writeTableHeader();
        MessageList ml =  report.context.diaryPages;
        // Must run before ml.threads is read. The top contacts chart reads the same list after
        // prepareThreads.
        ml.prepareConversations();
        int index = 0;
        while(index < ml.threads.size())
        {
            ThreadEntry entry = (ThreadEntry) ml.threads.get(index);
            // The loop index is passed as the row count, which picks the alternating row class.
            writeContactRow(entry.message.getDisplayAddress(),entry.title,entry.sentCount,entry.receivedCount,index);
            index++;
        }
        writePerDayStatistics();
    }

    private int topContactCount = 0;
    boolean monthUsageShown = false;

    // create all charts
    public void writeCharts() throws IOException
    {
        // The loader script must come before the chart scripts, which call google.load as soon as
        // they run.
        writeLine("    <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>"); //$NON-NLS-1$

        // The results are kept for writeChartPlaceholders, so writeCharts must run first.
        // Otherwise the defaults leave out the month chart div and use the smaller top contacts
        // height.
        monthUsageShown = writeActivityChart();
        writeHourlyChart();
        topContactCount = writeTopContactsChart();
        writeTopCountryCodesChart();
    }

    // write the placeholders the charts are drawn into;
    // if there are fewer than 7 top contacts, the smaller chart height is used
    public void writeChartPlaceholders() throws IOException
    {
        String part2 = "&nbsp;\n<noscript><br/>If you see this text then your web viewer\n" +
                "cannot run the Google graph javascript. However, when you view\n" +
                "your diary on your desktop computer, you will see graphs here that shows\n" +
                "your message activity, your top contacts etc.</noscript>\n";

        // The div is left out when the month chart had no data, since no script draws into it
        // then.
        part2 += monthUsageShown?"<div id=\"table_month_usage\" class=\"statistics_google_table\">\n</div>\n":"";
        part2 += "\n";
        part2 += "<div id=\"table_activity_hour\" class=\"statistics_google_table\">\n</div>\n";
        // The count from writeTopContactsChart is at most 10, so only 7 to 10 selects the large
        // class. Example: 5 contacts give the normal height.
        part2 += "<div id=\"table_top_contacts\" class=\"" + ((topContactCount<7)?"statistics_google_table":"statistics_google_table_large") + "\">\n</div>\n";
        part2 += "<div id=\"table_top_country_codes\" class=\"statistics_google_table\">\n</div>\n";

        writeLine(part2);
    }

}
