/*
 * Holds the app's fixed settings and shared constants in one class that cannot be instantiated:
 * feature switches, storage names and paths, request and service ids, keys and ids for outside
 * services, and integer codes for sync, metadata and permission states. DataBaseManager opens the
 * database named DB_NAME and stores the SYNC_STATE_ and USER_ flag values as text in its table, so
 * changing those numbers changes how existing rows are read.
 */
package torlaza.pro.voicerecorder;

import android.os.Environment;

class Define
{
    //対応デバイスはスマホ or タブレット
    public enum PhoneType
    {
        PHONE,
        TABLET
    }



    static final boolean CAN_RECORD_CHECK = true;
    /**
     * Interval in milliseconds that goes with the record check switch above, i.e. one second.
     */
    static final int  CAN_RECORD_CHECK_MSEC = 1000;

    static final int ADVIEW_INTERSTITIAL_TIMES = 4;

    //広告を消す場合はアプリ内課金
    static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * DataBaseManager opens this name and, on first run, copies the asset "wavfile_db.sqlite" into
     * it.
     */
    static final String DB_NAME = "wavfile_db";
    static final String MANAGE_DIRECTORY_NAME = "VoiceRecorder";
    /**
     * Built once when the class is initialised, from the external storage root, e.g. a root of
     * "/sdcard" gives "/sdcard/VoiceRecorder".
     */
    static final String MANAGE_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getPath() + "/" + MANAGE_DIRECTORY_NAME;
    /**
     * Extensions are lowercase and written without the dot.
     */
    static final String[] MANAGE_EXTENSIONS_ARRAY = {"wav", "mp3", "m4a"};
    static final int FORGROUND_SERVICE_ID = 222;


    static final String SOUNDCLOUD_APP_CONSUMER_KEY = "YOUR_SOUNDCLOUD_CONSUMER_KEY";
    static final String SOUNDCLOUD_APP_CONSUMER_SECRET = "YOUR_SOUNDCLOUD_CONSUMER_SECRET";
    static final String ACCOUNT_PREFS_NAME =  "soundcloud_prefs";//Name for Prefs file
    static final String SOUNDCLOUD_CALLBACK_URL = "eRecorder://soundcloud";



    static final boolean TEST_RECORDING_BG_HIDDEN_MODE = true;


    static final boolean USER_PERMISSION_FLAG_RESET = false;

    //RecordSettingのPending-intentのrequest-code
    static final int REQUEST_CODE_SETTING = 999;
    static final int REQUEST_CODE_NOTIFICATION = 333;

    static final boolean FIX_LIST_ONLY_MUSIC_STREAM = true;


    /**
     * The private constructor blocks instantiation from outside, so only the static members are
     * used.
     */
    private Define(){}

    //セッション関連
    static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    static final String PREFS_FILE_SOUNDCLOUD_USER = "PREFS_FILE_SOUNDCLOUD_USER";
    static final String PREFS_SOUNDCLOUD_PASS = "SOUNDCLOUD_PASS";
    static final String PREFS_SOUNDCLOUD_USER_ID = "SOUNDCLOUD_USER_ID";
    static final String DROPBOX_APP_KEY = "YOUR_DROPBOX_APP_KEY";
    static final String DROPBOX_APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    static final String DROPBOX_MANAGE_DIR = "/VoiceRecorderHD/";



    static final boolean PLAYER_SERVICE_MODE = true;
    static final boolean HEADER_ORIGINAL_MODE = true;
    static final boolean KILL_PROCESS_MODE = true;

    //非同期リスト読み込みモード
    static final boolean LIST_UPDATE_ASYNC_MODE = false;

    static final boolean DEBUG_RECORD_LOOP_LOG = false;


    static final int SYNC_LIMIT_FILESIZE_DISABLE =  0;
    /**
     * Byte limits: 1024 * 1024 * 20 is 20,971,520 bytes and the 50 variant is 52,428,800; the
     * DISABLE value is 0.
     */
    static final int SYNC_LIMIT_FILESIZE_20 =  1024 * 1024 * 20; //20MB
    static final int SYNC_LIMIT_FILESIZE_50 =  1024 * 1024 * 50; //50MB

    static final boolean BACKGROUND_RECORD_MODE = false;
    static final int BACKWARD_DEFAULT_VALUE = 5;//秒
    static final int FORWARD_DEFAULT_VALUE = 30;//秒
    static final int RECORDER_VOLUME_MEMORY_SIZE = 720;


    /**
     * The MODE_ codes share one number range and are all distinct: 1 for local sync, 2 to 5 for
     * metadata loading, 6 to 15 with gaps for the Dropbox sync steps, and 16 to 18 for end states.
     */
    static final int MODE_LOCALSYNC_REQUEST = 1;
    //dropbox同期用定数
    static final int MODE_DROPBOXSYNC_SYNC_REQUEST = 6;
    static final int MODE_DROPBOXSYNC_UPLOADING = 8;
    static final int MODE_DROPBOXSYNC_UPLOADED = 9;
    static final int MODE_DROPBOXSYNC_DOWNLOADING = 11;
    static final int MODE_DROPBOXSYNC_DOWNLOADED = 12;
    static final int MODE_DROPBOXSYNC_DELETE_USER_CHECK = 13;
    static final int MODE_DROPBOXSYNC_DELETING = 14;
    static final int MODE_DROPBOXSYNC_DELETED = 15;

    static final int MODE_SYNCED = 16;
    static final int MODE_CANT_SYNC = 17;
    static final int MODE_DISABLE_SYNC = 18;

    //meta情報ファイル読み込み
    static final int MODE_METADATA_REQUEST = 2;     //これから読み込み開始する場合
    static final int MODE_METADATA_LOADING = 3;     //現在読み込み中
    static final int MODE_METADATA_LOADED = 4;      //読み込み完了
    static final int MODE_METADATA_FAILED = 5;

    /**
     * Stored as text in the SYNC_STATE column: addFileData writes 0, addFileDataDownloading writes
     * 2 and checkSync accepts only 3.
     */
    static final int SYNC_STATE_NOSYNC = 0;
    static final int SYNC_STATE_UPLOADING = 1;
    static final int SYNC_STATE_DOWNLODING = 2;
    static final int SYNC_STATE_SYNCED = 3;

    /**
     * Upload and download flags use the same three values; new rows and clearUpDownPermissionFlag
     * write 0, and getPermission returns 0 for an unknown name.
     */
    static final int USER_UPLOAD_FLAG_NONE = 0;
    static final int USER_UPLOAD_FLAG_DENIED = 1;
    static final int USER_UPLOAD_FLAG_ACCESEPT = 2;

    static final int USER_DOWNLOAD_FLAG_NONE = 0;
    static final int USER_DOWNLOAD_FLAG_DENIED = 1;
    static final int USER_DOWNLOAD_FLAG_ACCESEPT = 2;

    static final boolean TEST_PURCHASE = false;
    static final boolean TESTMODE_FRAGMENT_LIST_HIDE = true;
    static final boolean TESTMODE_CHECK_RESET_DISABLE = true;
    static final boolean TESTMODE_EDITMODE_STARTACTION = true;

    static final boolean TESTMODE_SEEKBAR_TEXT_ASYNC = true;

    static final boolean TESTMODE_NEW_RECORD_CLICK = true;

    static final String SKU_ADFREE = "voicerecorder_hd_adfree";

    static final boolean MODE_IMPORT_FILE = true;

    public static final String TEST_DEVICE_NEXUS_5_ID = "YOUR_TEST_DEVICE_ID_1";
    public static final String TEST_DEVICE_ID = "YOUR_TEST_DEVICE_ID_2";

    static final String ADMOB_AD_ID = "YOUR_ADMOB_APP_ID";
    static final String ADVIEW_ID_BANNER = "YOUR_BANNER_AD_ID";
    static final String ADVIEW_ID_INTERSTITIAL = "YOUR_INTERSTITIAL_AD_ID";

    public static final String RECORD_NOTIFICATION_CHANNEL_ID = "record_notification";
    public static final String RECORD_NOTIFICATION_CHANNEL_NAME = "Record notification";

    public static final String GENIEE_NATIVE_AD_ID = "YOUR_GENIEE_NATIVE_AD_ID";
    public static final String GENIEE_BANNER_AD_ID = "YOUR_GENIEE_BANNER_AD_ID";
    public static final String GENIEE_VIDEO_AD_ID = "YOUR_GENIEE_VIDEO_AD_ID";
    static final String AD_ID_REWARDEDVIDEO = "YOUR_REWARDED_VIDEO_AD_ID";
    public static final int GENIEE_INTERSTITIAL_AD_ID = 0;


    static final boolean NOTIFICATION_USE_CUSTOMVIEW = false;
}
