/*
 * Supplies a fixed set of statistic rows to a list view, each pairing a label from string
 * resources with a value computed on each call from the shared DiaryHandler's SMS and MMS readers
 * and diary pages. Items carry no data or ids; getView builds each row from scratch, so the
 * handler must already exist with its readers counted.
 */
package eu.garvoto.diary;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

/**
 * Adapter for list of message statistics.
 */
class StatsAdapter extends BaseAdapter {
    final DiaryActivity activity;

    public StatsAdapter(final DiaryActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // Nine rows, one per branch in getView; adding a row means changing both.
        return 9;
    }

    @Override
    public Object getItem(final int position) {
        return null;
    }

    @Override
    public long getItemId(final int position) {
        return 0;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public View getView(final int position, final View convertView,
                        final ViewGroup parent) {
        // Values come from the handler's live readers, so they show whatever the scan has reached
        // so far.
        DiaryHandler instance = DiaryHandler.getInstance();

        // Each pos++ tests position against 0, 1, 2 and so on in turn; for example, position 3
        // fails three tests and lands on the sent SMS row.
        int pos = 0;
        int smsSent = instance.smsReader.getSentCount();
        int smsInbox = instance.smsReader.getInboxCount();
        int mmsSent = instance.mmsReader.getSentCount();
        int mmsInbox = instance.mmsReader.getInboxCount();
        // For example, 10 sent and 20 received SMS plus 1 and 2 MMS give 33.
        int messageCount = smsSent + smsInbox + mmsSent + mmsInbox;

        String firstLabelText = null;
        String secondLabelText = null;
        LayoutInflater inflater = activity.getLayoutInflater();

        if (position == pos++) {
            long t0 = instance.diaryPages.getStartTime();
            // The start time is in milliseconds and is shown in the default locale's date format.
            Date date = new Date(t0);
            String dateString = DateFormat.getDateInstance().format(date);
            secondLabelText = dateString;
            firstLabelText = activity.getResources().getString(
                    R.string.garvoto_first_page_messages_starts);
        } else if (position == pos++) {
            firstLabelText = activity.getResources().getString(
                    R.string.garvoto_conversation_count);
            secondLabelText = "" + instance.smsReader.getConversationCount();
        } else if (position == pos++) {
            firstLabelText = activity.getResources().getString(
                    R.string.garvoto_first_page_received_sms_count);
            secondLabelText = "" + smsInbox;
        } else if (position == pos++) {
            firstLabelText = activity.getResources().getString(
                    R.string.garvoto_first_page_sent_sms_count);
            secondLabelText = "" + smsSent;
        } else if (position == pos++) {
            firstLabelText = activity.getResources().getString(
                    R.string.garvoto_first_page_received_mms_count);
            secondLabelText = "" + mmsInbox;
        } else if (position == pos++) {
            firstLabelText = activity.getResources().getString(
                    R.string.garvoto_first_page_sent_mms_count);
            secondLabelText = "" + mmsSent;
        } else if (position == pos++) {
            firstLabelText = activity.getResources().getString(
                    R.string.garvoto_first_page_total_message_count);
            secondLabelText = "" + messageCount;
        } else if (position == pos++) {
            firstLabelText = activity.getResources().getString(
                    R.string.garvoto_first_page_number_of_days_count);
            secondLabelText = "" + instance.diaryPages.daySpan();
        } else if (position == pos++) {
            firstLabelText = activity.getResources().getString(
                    R.string.garvoto_first_page_messages_per_day_count);
            int dayCount = instance.diaryPages.daySpan();

            // Float division, so 33 messages over 10 days gives 3.30; a zero day span gives
            // Infinity, or NaN with no messages, instead of throwing.
            float factor = (float) messageCount / dayCount;
            secondLabelText = String.format("%.2f", factor);
        }

        // A new row is inflated on every call, and attachToRoot is false because the list attaches
        // it.
        final View ret = inflater.inflate(R.layout.list_row, parent, false);

        TextView secondLabel = (TextView) ret.findViewById(R.id.second_label);
        secondLabel.setText(secondLabelText);

        // Past the last row both texts stay null, so only the second label is set.
        if (firstLabelText != null) {
            TextView firstLabel = (TextView) ret.findViewById(R.id.first_label);
            firstLabel.setText(firstLabelText);
        }

        return ret;
    }
}
