package eu.garvoto.diary;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;

/**
 * Handler for generating diary. It reads the messages and writes the
 * pages.
 */
public class DiaryHandler extends Handler {
    /** Static instance of the handler. */
    static DiaryHandler instance = null;
    /** Describes what the handler is doing, for Crash reports. */
    public static String status = "";
    /** Total number of SMS parsed. */
    public static int smsTotal = 0;
    /** Total number of MMS parsed. */
    public static int mmsTotal = 0;
    /** Index of currently updated date or conversation page. */
    public static int currentPage = 0;

    /** Reader for SMS. */
    SmsReader smsReader;
    /** Reader for MMS. */
    MmsReader mmsReader;
    /** List of pages of diary. */
    MessageList diaryPages;
    /** Contact resolver. */
    ContactResolver cache;
    /** Writer of the diary files. */
    DiaryWriter store;

    /** Main diary activity. */
    DiaryActivity activity;
    /** URL of the main HTML file once the diary is created. */
    String lastUrl = null;
    /** Progress step selected by scheduleLoad. */
    int progress;
    /** Context used for resources and the content resolver. */
    Context context;

    private DiaryHandler (final DiaryActivity activity) {
        // instance is set before initModules, so code reached from it through getInstance()
        // already sees this handler with its activity and context.
        instance = this;
        this.activity = activity;
        this.context = activity;

        initModules();
    }

    /**
     * Gets static instance of the handler.
     *
     * @return Handler for creating diary
     */
    public static DiaryHandler getInstance() {
        return instance;
    }

    /**
     * Gets static instance of the handler. Creates it if required.
     *
     * @param activity Main diary activity
     *
     * @return Handler for creating diary
     */
    public static DiaryHandler getOrCreate(final DiaryActivity activity) {
        // Only the first activity builds the modules; later calls reuse them.
        if (instance == null) {
            instance = new DiaryHandler(activity);
        }
        // Replaced on every call so callbacks, resources and the resolver go through the most
        // recent activity passed in, and no destroyed one is kept.
        instance.activity = activity;
        instance.context = activity;

        return instance;
    }

    /**
     * Converts file path to file:// -URL.
     *
     * @param filePath Path from root of the file system
     *
     * @return URL that can be used with web view
     */
    public static String toLocalFileUrl(final String filePath) {
        return "file://localhost" + filePath;
    }

    /**
     * Gets the content resolver of the handler's context.
     *
     * @return Content resolver for reading messages
     */
    public static ContentResolver getContentResolver() {
        // Needs an existing instance; before the first getOrCreate this throws
        // NullPointerException.
        return instance.context.getContentResolver();
    }

    /**
     * Closes all resources that possible have been created.
     */
    public static void reset() {
        // Does nothing before the first getOrCreate; otherwise rebuilds the modules on the same
        // instance.
        if (instance != null) {
            instance.releaseModules();
            instance.initModules();
        }
    }

    /**
     * Creates and initialises all modules.
     */
    private void initModules() {
        smsReader = new SmsReader();
        mmsReader = new MmsReader();
        store = new DiaryWriter(this);
        cache = new ContactResolver();
        diaryPages = new MessageList(this);

        // Counting and loading run only after all five modules exist.
        smsReader.resetAndCount();
        mmsReader.resetAndCount();
        store.loadLabels();
        diaryPages.initMessages();

        status = "";
    }

    /**
     * Releases all resources.
     */
    private void releaseModules() {
        // Dropping the pending step first keeps handleMessage from running advance on released
        // modules.
        super.removeMessages(0);
        smsReader.close();
        mmsReader.close();
        store.closeOutput();
        cache.reset();
        diaryPages.clearMessages();
    }

    /**
     * Reports that a date page of the diary is finished.
     */
    private void showDatePage() {
        currentPage = diaryPages.nextIndex;
        activity.updateSavingProgress(currentPage);
    }

    /**
     * Reports that loading of the diary messages has progressed.
     */
    private void showCounts() {
        smsTotal = smsReader.getPosition();
        mmsTotal = mmsReader.getPosition();

        activity.updateScanProgress(smsTotal, mmsTotal);
    }

    /**
     * Reports that a conversation page of the diary is finished.
     */
    private void showConversationPage() {
        currentPage = diaryPages.cursor;
        activity.updateSaveProgress(currentPage);
    }

    /**
     * Reads a batch of messages.
     *
     * @return True if a message was read successfully
     */
    private boolean loadNextBatch() {
        boolean ret = true;
        int counter;

        // Reads at most one message per step.
        for (counter = 0; counter < 1; counter++) {
            if (!loadNextMessage()) {
                // counter is 0 at the only break, so this is false exactly when no message was
                // read.
                ret = (counter != 0);
                break;
            }
        }

        return ret;
    }

    /**
     * Reads the next SMS, or the next MMS when there are no more SMS, and
     * adds it to the diary pages.
     *
     * @return True if a message was read
     */
    private boolean loadNextMessage() {
        boolean ret = false;
        int counter;
        MmsMessage message;

        // All SMS are read before any MMS.
        message = smsReader.nextMessage();
        if (message == null) {
            message = mmsReader.nextMessage();
        }

        if (message != null) {
            diaryPages.addMessage(message);

            if (MemoryLogger.bufferingEnabled) {
                // With buffering enabled each message is added 101 times in total.
                for (counter = 0; counter < 100; counter++) {
                    diaryPages.addMessage(message.copy());
                }
            }

            ret = true;
        }

        return ret;
    }

    /**
     * Initiates loading of SMS- and MMS messages and processing. Soon
     * the handler class will send a message that it should continue
     * processing messages from the database.
     *
     * @param useSmallStep Whether to use the small progress step
     */
    public void scheduleLoad (final boolean useSmallStep) {
        // progress is only stored here; true selects 100, false 100000.
        if (useSmallStep) {
            progress = 100;
        } else {
            progress = 100000;
        }

        lastUrl = null;
        // Delivery of message 0 starts the handleMessage and advance loop.
        super.sendEmptyMessageDelayed (0, 1);
    }

    /**
     * Gets list of resources.
     *
     * @return List of all resources of the package
     */
    public Resources getResources() {
        return context.getResources();
    }

    /**
     * Stops processing messages. If processing is pending, it releases
     * the modules and deletes the diary directory.
     */
    public void stop() {
        // A queued message 0 means creation is still running; a finished or failed run has none
        // queued, so its files are kept.
        if (super.hasMessages(0)) {
            releaseModules();
            store.deleteDiaryDirectory();
        }
    }

    /**
     * Loads content and saves pages, one step per call.
     *
     * @return True if the method should be called again
     *
     * @throws IOException Reading or writing files has failed
     */
    public boolean advance() throws IOException {
        // Each call does one stage and returns, so other messages on the looper can run between
        // steps.
        boolean ret = true;

        if (!smsReader.isOpen()) {
            MemoryLogger.logMemoryStats("Memory: At start");
            smsReader.open();
            MemoryLogger.logMemoryStats("Memory: mSmsReader.init ()");
            status = "Has initialized SMS messages";
        } else if (loadNextBatch()) {
            showCounts();
        } else if (!mmsReader.isOpen()) {
            mmsReader.open();
            MemoryLogger.logMemoryStats("Memory: After mms init");
            status = "Has initialized MMS messages";
        } else {
            // Runs on every call once loading is done; the page stages below then follow in order,
            // one per call.
            smsReader.release();
            mmsReader.release();

            if (!diaryPages.isMainPageDone()) {
                diaryPages.writeMainPage();
                status = "Has created main page";
            } else if (!diaryPages.isDatePageStarted()) {
                System.gc();
                diaryPages.startDatePage();
                status = "Has created initial date diary page";
                MemoryLogger.logMemoryStats("Memory: date diary created");
            } else if (!diaryPages.isAtEnd() && diaryPages.writeNextDateMessage()) {
                showDatePage();
            } else if (!diaryPages.isDatePageDone()) {
                diaryPages.endDatePage();
                MemoryLogger.logMemoryStats("Memory: date diary closed");
            } else if (!diaryPages.isConversationsPageStarted()) {
                System.gc();
                diaryPages.startConversationsPage();
                status = "Has created conversation diary page";
            } else if (diaryPages.writeNextConversationMessage()) {
                showConversationPage();
            } else {
                // Ending the conversations page and writing statistics can share one call.
                if (!diaryPages.isConversationsPageDone()) {
                    diaryPages.endConversationsPage();
                    MemoryLogger.logMemoryStats("Memory: conversation file closed");
                }
                if (!diaryPages.isStatisticsPageDone()) {
                    System.gc();
                    diaryPages.writeStatisticsPage();
                    status = "Has created statistics page";
                } else {
                    // The only path that returns false; modules are released before handleMessage
                    // reports the result.
                    ret = false;
                    releaseModules();
                    MemoryLogger.logMemoryStats("Memory: finished");
                }
            }
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMessage(final Message msg) {
        boolean ret;

        super.handleMessage(msg);

        try {
            ret = advance();
        } catch (final Exception ex) {
            activity.onException(ex);
            releaseModules();
            return;
        } catch (final Error ex) {
            activity.onFatalError(ex);
            releaseModules();
            return;
        }

        if (ret) {
            // Next step after 10 ms.
            super.sendEmptyMessageDelayed(0, 10);
        } else {
            // releaseModules does not clear the store field, so mainFilePath is still readable
            // here.
            lastUrl = toLocalFileUrl(this.store.mainFilePath);
            activity.onDiaryCreated();
        }
    }
}
