/*
 * Reloads the file list on a background thread, then asks the activity to refresh its list, but
 * only if a list fragment exists.
 */
package torlaza.pro.voicerecorder;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.client2.DropboxAPI;

public class ListUpdateAsync extends AsyncTask<Void, Long, Boolean>
{
    String download_filename;
    String save_dir_path;
    DropboxAPI.Entry download_entry;
    private Context mContext;
    private boolean mCanceled;


    public ListUpdateAsync(Context context) {

        mContext = context;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (mCanceled) {
            return false;
        }

        // データ処理
        MainActivity temp_activity = (MainActivity)mContext;
        temp_activity.keep_info.wavfile_manager.loadFileList(mContext);

        if(temp_activity.list_fragment != null)
        {
            return true;
        }

        return false;

    }


    @Override
    protected void onProgressUpdate(Long... progress) {
        //進捗状況を表示したい場合ここに処理を記述。今回は無し
    }


    // このメソッドはメインスレッドで実行される
    // doInBackground() の処理が終わった後に呼び出される
    @Override
    protected void onPostExecute(Boolean result)
    {
        if (result)
        {
            MainActivity temp_activity = (MainActivity)mContext;
            // Checked again because the fragment may have gone between the background load and
            // this callback.
            if(temp_activity.list_fragment != null)
            {
                temp_activity.updateListOnOutsideThread();
            }
        }
    }
}
