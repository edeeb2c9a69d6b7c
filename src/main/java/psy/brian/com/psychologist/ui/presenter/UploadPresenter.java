/*
 * Uploads a file path or a byte array to Qiniu storage with the application's upload token, and
 * reports the result as an UploadFileEvent. Both methods share one completion handler. On success
 * it posts an event with eventType 1000 and the hash and key from the response. On failure it
 * passes an exception carrying the response's error text to RxEvents.onError for this presenter.
 */
package psy.brian.com.psychologist.ui.presenter;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import psy.brian.com.psychologist.ISATApplication;
import psy.brian.com.psychologist.model.event.UploadFileEvent;
import psy.brian.com.psychologist.util.RxEvents;

public class UploadPresenter extends BasePresenter {
    /**
     * Every upload started by this presenter ends here, so the only way to tell concurrent uploads
     * apart is the key and hash in each event.
     */
    UpCompletionHandler uploadHandler= new UpCompletionHandler() {
        @Override
        public void complete(String key, ResponseInfo info, JSONObject response) {
            if (info.isOK()) {
                LogUtil.i("Upload Success" + response.toString());
                UploadFileEvent uploadFileEvent = new UploadFileEvent();
                uploadFileEvent.eventType = 1000;
                // If hash or key is missing, the JSON error is only logged and the event is still
                // posted. The field that failed, the fields after it and presenter stay unset.
                try {
                    uploadFileEvent.hash = response.getString("hash");
                    uploadFileEvent.key = response.getString("key");
                    uploadFileEvent.presenter = UploadPresenter.this;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(uploadFileEvent);
            } else {
                LogUtil.i("Upload Fail " + key + ",\r\n " +  info + ",\r\n " + response);
                RxEvents.onError(UploadPresenter.this, UploadFileEvent.class).call(new Exception(info.error));
            }
        }
    };
    public void uploadFile(String filePath){
        // No key is passed here, so the stored key is taken from the response when the upload
        // completes.
        ISATApplication.getInstance().getUploadManager().put(filePath,null, ISATApplication.getInstance().getUploadToken(),uploadHandler,null);
    }

    public void uploadBytes(byte[] data){
        // Same upload path as uploadFile, starting from bytes in memory instead of a file path.
        ISATApplication.getInstance().getUploadManager().put(data,null, ISATApplication.getInstance().getUploadToken(),uploadHandler,null);
    }


}
