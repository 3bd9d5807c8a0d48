/*
 * Shows the recording screen and drives a bound RecorderService, which does the actual recording
 * and keeps its own mode and elapsed time. onCreateView binds the service and starts a 100 ms
 * timer whose level_tick polls the service for the input level and elapsed time while recording.
 * Button clicks step a None, Record, Pause state machine, call the matching service method, post
 * or clear a status notification and redraw the buttons via setRecordLayout. Once the service
 * connects, bindFinished copies its mode and time into the screen. A rewarded video ad is loaded
 * up front, shown after a stop, and reloaded each time it closes.
 */
package torlaza.pro.voicerecorder;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class AudioRecorderFragment extends Fragment implements View.OnClickListener {

    private RewardedVideoAd mRewardedVideoAd;
    private final static String TAG = AudioRecorderFragment.class.getCanonicalName();
    Intent serviceIntent;
    Handler handler;
    RecorderService myService;
    /**
     * The fragment's own copy of the recording state: set locally on each click and overwritten
     * from the service in bindFinished. It starts as None, so level_tick never reads the service
     * before it is bound.
     */
    RecorderService.Mode mode;
    ImageButton left_button;
    ImageButton right_button;
    Button test1_button;
    Button test2_button;
    ProgressBar level_progress;
    TextView record_time_textview;
    /**
     * Written only by setRecordTimeText; holds the millisecond value last shown on screen.
     */
    long last_display_record_time;
    NLDTimer level_timer;
    private PublisherAdRequest publisherAdRequest;

    public AudioRecorderFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.d(TAG, "onAttach: visible=" + isVisible());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: visible=" + isVisible());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.recorder, container, false);

        left_button = layout.findViewById(R.id.record_left_button);
        right_button = layout.findViewById(R.id.record_right_button);
        test1_button = layout.findViewById(R.id.test1_button);
        test2_button = layout.findViewById(R.id.test2_button);
        level_progress = layout.findViewById(R.id.progressBar);
        record_time_textview = layout.findViewById(R.id.recorder_timer_textview);
        left_button.setOnClickListener(this);
        right_button.setOnClickListener(this);
        test1_button.setOnClickListener(this);
        test2_button.setOnClickListener(this);

        // level_tick runs on every tick of this timer, which starts as soon as the view exists,
        // before the service is bound, and stops with the view.
        level_timer = new NLDTimer(100) {
            @Override
            public int tickCallback(int count) {
                level_tick();
                return 0;
            }
        };
        level_timer.start();

        mode = RecorderService.Mode.None;
        // Applies to the thread running onCreateView, the one that also runs the timer-driven
        // level_tick and the click handlers that start recording.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        makeBindedService(getActivity().getBaseContext());

        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        // The ad request is built once and reused by every loadRewardedVideoAd call, including the
        // reloads after each close.
        publisherAdRequest = new PublisherAdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")//R8
                .addTestDevice("B17FCAA4214716B7BBD8A93F2180BBD5")//G7
                .addTestDevice("7CE4611EF6DC0DB43AEAC48C8104DC41")//Tab
                .build();

        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                Log.d("RewardedVideoAd", "onRewardedVideoAdLoaded");
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.d("RewardedVideoAd", "onRewardedVideoAdOpened");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.d("RewardedVideoAd", "onRewardedVideoStarted");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                // Reloads after every close so an ad may be ready again for the next stop; the
                // stop button shows one only if isLoaded.
                loadRewardedVideoAd();
                Log.d("RewardedVideoAd", "onRewardedVideoAdClosed");

            }

            @Override
            public void onRewarded(RewardItem reward) {
                Log.d("RewardedVideoAd", "onRewarded");
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.d("RewardedVideoAd", "onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.d("RewardedVideoAd", "onRewardedVideoAdFailedToLoad error code:" + errorCode);
            }
        });

        loadRewardedVideoAd();

        return layout;
    }

    private void loadRewardedVideoAd() {
        // Loading is asynchronous; the result arrives at onRewardedVideoAdLoaded or
        // onRewardedVideoAdFailedToLoad.
        mRewardedVideoAd.loadAd("YOUR_AD_UNIT_ID", publisherAdRequest);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: visible=" + isVisible());

        Tracker tracker = EasyTracker.getInstance(getActivity());
        // The screen name must be set before send so the app-view hit carries it.
        tracker.set("&cd", "AudioRecorderFragment");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onResume() {
        // The ad instance is paused, resumed and destroyed in step with the fragment, with the
        // hosting activity as context.
        mRewardedVideoAd.resume(getActivity());
        super.onResume();
        Log.d(TAG, "onResume: visible=" + isVisible());
    }

    @Override
    public void onPause() {
        mRewardedVideoAd.pause(getActivity());
        if (myService != null)
            Log.d("mode", " resume : " + myService.getMode());
        super.onPause();
        Log.d(TAG, "onPause: visible=" + isVisible());
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: visible=" + isVisible());
    }

    @Override
    public void onDestroyView() {
        // Stopped before the view goes away, because level_tick writes to level_progress and the
        // time text view.
        level_timer.stop();
        mRewardedVideoAd.destroy(getActivity());
        super.onDestroyView();
        Log.d(TAG, "onDestroyView: visible=" + isVisible());
    }

    @Override
    public void onDestroy() {
        // serviceIntent is set only once makeBindedService has bound the service.
        if (serviceIntent != null) getActivity().unbindService(serviceConnection);
        super.onDestroy();
        Log.d(TAG, "onDestroy: visible=" + isVisible());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: visible=" + isVisible());
    }

    /**
     * Binds through the activity with BIND_AUTO_CREATE, which creates the service if it isn't
     * running; the passed context is used only to build the Intent. Skips binding when a service
     * reference already exists, so a repeated call doesn't bind twice.
     */
    public void makeBindedService(Context applicationContext) {
        if (myService == null) {
            serviceIntent = new Intent(applicationContext, RecorderService.class);
            getActivity().bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Connection callbacks arrive later on the main thread; until onServiceConnected runs,
     * myService stays null and the click guards ignore record and stop.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.d("", "onServiceConnected");
            myService = ((RecorderService.MyBinder) binder).getService();
            bindFinished();
        }

        public void onServiceDisconnected(ComponentName name) {
            Log.d("", "onServiceDisconnected");
            // After a disconnect, the guards in onClick block record and stop again until the
            // service reconnects.
            myService = null;
        }
    };

    /**
     * Brings the screen in line with a service that may already be recording or paused. For
     * example, if the service is in Record with 65,000 ms elapsed, the pause icon, the animated
     * background and 00:01:05 appear at once.
     */
    void bindFinished() {
        mode = myService.getMode();
        setRecordLayout(mode);
        setRecordTimeText(myService.record_total_msec);
    }

    /**
     * Scans the running services reported by ActivityManager and compares each component's class
     * name with the fully qualified name of the given class. Returns true at the first match and
     * false when none match or the list is empty; every entry checked is logged with its started
     * flag.
     */
    public boolean isServiceRunning(Context context, Class<?> service) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
            Log.d("ServiceCheck", "service: " + runningServiceInfo.service.getClassName() + " : " + runningServiceInfo.started);
            if (service.getName().equals(runningServiceInfo.service.getClassName())) {
                Log.d("ServiceCheck", "running");
                return true;
            }
        }
        return false;
    }

    /**
     * Needs the fragment's view, because it looks up the background images through getView. Record
     * shows the pause icon, enables both buttons and fades the recording background in a loop.
     * None shows the record icon, disables stop and hides the recording background. Pause shows
     * the record icon, keeps stop enabled and stops the animation, but leaves the recording
     * background visible. Any other mode changes nothing.
     */
    void setRecordLayout(RecorderService.Mode mode) {
        if (mode == RecorderService.Mode.Record) {
            left_button.setImageResource(R.drawable.btn_pause);
            right_button.setEnabled(true);
            left_button.setEnabled(true);
            right_button.setEnabled(true);
            ImageView bg_recording_imageview = getView().findViewById(R.id.recorder_bg_imageview_recording);
            bg_recording_imageview.setVisibility(View.VISIBLE);
            bg_recording_imageview.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.alphaloop));

        } else if (mode == RecorderService.Mode.None) {
            left_button.setImageResource(R.drawable.btn_record);
            left_button.setEnabled(true);
            right_button.setEnabled(false);
            ImageView bg_imageview = getView().findViewById(R.id.recorder_bg_imageview);
            ImageView bg_recording_imageview = getView().findViewById(R.id.recorder_bg_imageview_recording);
            bg_imageview.setVisibility(View.VISIBLE);
            bg_recording_imageview.setVisibility(View.INVISIBLE);
            bg_recording_imageview.clearAnimation();
        } else if (mode == RecorderService.Mode.Pause) {
            left_button.setImageResource(R.drawable.btn_record);
            left_button.setEnabled(true);
            right_button.setEnabled(true);
            ImageView bg_recording_imageview = getView().findViewById(R.id.recorder_bg_imageview_recording);
            bg_recording_imageview.clearAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        // The left button cycles None to Record, Record to Pause and Pause back to Record. The
        // right button stops from any state and returns to None.
        switch (view.getId()) {
            case R.id.record_left_button:
                // Record and stop need the service, which is bound asynchronously: until
                // onServiceConnected they do nothing.
                if (myService == null) break;
                if (mode == RecorderService.Mode.None) {
                    // Probes the microphone before the first start. On failure, a dialog is shown
                    // and the method returns, so mode and layout stay at None.
                    if (!checkCanRecord()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.faild_init_recorder_title);
                        builder.setMessage(R.string.faild_init_recorder_message);
                        builder.setPositiveButton("OK", null);
                        builder.show();
                        return;
                    }
                    mode = RecorderService.Mode.Record;
                    // initRecord runs before startRecording, and only on the step from None;
                    // resuming from Pause uses restartRecording instead.
                    myService.initRecord();
                    myService.startRecording();
                    sendNotification(getString(R.string.notification_recording));
                } else if (mode == RecorderService.Mode.Record) {
                    mode = RecorderService.Mode.Pause;
                    myService.pauseRecording();
                    sendNotification(getString(R.string.notification_pause));
                } else if (mode == RecorderService.Mode.Pause) {
                    mode = RecorderService.Mode.Record;
                    myService.restartRecording();
                    sendNotification(getString(R.string.notification_recording));
                }
                // Runs after every left-button step, so the buttons always match the mode just
                // chosen.
                setRecordLayout(mode);
                break;
            case R.id.record_right_button:
                if (myService == null) break;
                pushStopRecord(false);
                cancelNotification();
                if (mRewardedVideoAd.isLoaded()) {
                    mRewardedVideoAd.show();
                }
                break;
            case R.id.test1_button:
                cancelNotification();
                break;
        }
    }

    /**
     * Requires a bound service, because myService is used without a null check; onClick checks it
     * first. finishApp picks stopRecordingFinishApp instead of stopRecording, both given the
     * activity. The display is reset to 00:00:00 and the mode to None before the service is told
     * to stop.
     */
    public void  pushStopRecord(boolean finishApp){
        mode = RecorderService.Mode.None;
        setRecordLayout(RecorderService.Mode.None);
        if (finishApp) {
            myService.stopRecordingFinishApp(getActivity());
        }else{
            myService.stopRecording(getActivity());
        }
        cancelNotification();
        setRecordTimeText(0);
    }

    /**
     * cancelAll removes every notification this app has posted, not only the recording one with id
     * 1.
     */
    void cancelNotification(){
        NotificationManager manager =
                (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    /**
     * Every call posts under id 1, so a pause or resume replaces the current notification rather
     * than adding a second one. The notification stays after a tap because auto-cancel is off, and
     * it opens MainActivity through a PendingIntent whose extras FLAG_UPDATE_CURRENT refreshes.
     */
    void sendNotification(String tickerText) {

        Intent intent = new Intent(getActivity().getApplicationContext(), MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(getActivity().getApplicationContext(), Define.REQUEST_CODE_NOTIFICATION, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getActivity().getApplicationContext(), Define.RECORD_NOTIFICATION_CHANNEL_ID);
        mBuilder.setContentIntent(contentIntent);
        mBuilder.setTicker(tickerText);
        mBuilder.setSmallIcon(R.drawable.ic_recording_notification2);
        mBuilder.setContentTitle(tickerText);
        mBuilder.setLargeIcon(icon);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(false);

        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification needs a registered channel; creating it again with the
        // same id on later calls keeps the existing channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(Define.RECORD_NOTIFICATION_CHANNEL_ID,
                    Define.RECORD_NOTIFICATION_CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(1, mBuilder.build());
    }

    /**
     * Runs a short test recording to a fixed file on external storage to learn whether the
     * microphone and storage work. Any exception from setup, start, the sleep or stop gives false.
     * The recorder is released in finally on both paths, so the service can use the microphone
     * afterwards.
     */
    public boolean checkCanRecord() {
        MediaRecorder mediaRecorder = new MediaRecorder();
        String path = Environment.getExternalStorageDirectory() + "/checker.3gp";
        mediaRecorder.setOutputFile(path);
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Blocks the calling thread, the one handling the click, for
            // Define.CAN_RECORD_CHECK_MSEC while audio is captured.
            Thread.sleep(Define.CAN_RECORD_CHECK_MSEC);
            mediaRecorder.stop();
            File file = new File(path);
            // A missing file is only logged; the result is still true, since the recorder started
            // and stopped without error.
            if (file.exists()) {
                Log.d("Init", "File exist");
                file.delete();
            } else {
                Log.d("Init", "File not exist");
            }
            return true;
        } catch (Exception e) {
            Log.d("Init", "faild initialize");
            e.printStackTrace();
        } finally {
            mediaRecorder.release();
        }
        return false;
    }

    /**
     * Runs every 100 ms on the timer. While recording, it shows the service's current_record_level
     * and elapsed time; in None or Pause it drops the level bar to zero and leaves the time as
     * last shown.
     */
    void level_tick() {
        if (mode == RecorderService.Mode.Record) {
            level_progress.setProgress(myService.current_record_level);
            setRecordTimeText(myService.getRecordTime());
        } else {
            level_progress.setProgress(0);
        }
    }

    /**
     * Treats the milliseconds as a moment after the epoch formatted in GMT, so it reads as a
     * duration. For example, 3,725,000 ms shows as 01:02:05, and 0 shows as 00:00:00.
     */
    void setRecordTimeText(long rtime) {
        last_display_record_time = rtime;
        Date date = new Date(rtime);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateFormatted = simpleDateFormat.format(date);

        record_time_textview.setText(dateFormatted);
    }
}
