package app.share.weixin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import app.log.Logger;
import app.share.ShareCallback;
import app.share.ShareChannel;
import app.share.ShareManager;
import app.share.ShareNotifier;
import app.share.ShareTarget;
import app.share.model.ImageContent;
import app.share.model.ShareContent;
import app.share.model.TextContent;
import app.util2.ImageUtils;

import com.talrobex.gallara.R;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.Observable;

public class WeixinHandler implements ShareTarget {

    public Context context;
    public ShareChannel platform;
    public IWXAPI api;
    public ShareCallback callback;
    /**
     * Transaction of the last request this handler sent; only the response to it is this handler's.
     */
    public String transaction;

    public WeixinHandler(Context context) {
        this(context, ShareChannel.WEIXIN);
    }

    public WeixinHandler(Context context, ShareChannel channel) {
        this.platform = channel;
        this.context = context.getApplicationContext();
        api = WXAPIFactory.createWXAPI(this.context, "YOUR_WEIXIN_APP_ID");
        api.registerApp("YOUR_WEIXIN_APP_ID");
        // 注册weixin响应消息observer
        ShareNotifier.getInstance().addObserver(new ShareNotifier.ShareObserver() {
            @Override
            public void update(Observable o, Object arg) {
                if (arg != null && TextUtils.equals(((BaseResp) arg).transaction, transaction)) {
                    handleResponse((BaseResp) arg);
                }
            }
        });
    }

    private void handleResponse(BaseResp resp) {
        int resultCode = ShareManager.ResultCode.UNKNOWN;
        String msg = "unknown";
        if (resp != null) {
            msg = resp.errStr;
            // Auth-denied and unsupported both map to DENIED. Any other error code stays UNKNOWN,
            // but errStr is still passed on.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    resultCode = ShareManager.ResultCode.SUCCESS;
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    resultCode = ShareManager.ResultCode.DENIED;
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    resultCode = ShareManager.ResultCode.CANCEL;
                    break;
                default:
                    break;
            }
        }
        if (callback != null) {
            callback.onShareResult(platform, resultCode, msg);
        }
    }

    private int getScene() {
        if (platform == ShareChannel.WEIXIN) {
            return SendMessageToWX.Req.WXSceneSession;
        } else if (platform == ShareChannel.WEIXIN_CIRCLE) {
            // Below this client API level the timeline scene is unavailable, and -1 is returned.
            if (api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.TIMELINE_SUPPORTED_SDK_INT) {
                // 朋友圈
                return SendMessageToWX.Req.WXSceneTimeline;
            }
        }
        // -1 makes shareText and shareImage log and return without calling the callback.
        return -1;
    }

    @Override
    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }
    @Override
    public void share(ShareContent content) {
        if (content == null) {
            return;
        }
        // Without WeChat nothing can be sent: the callback is told so (UNKNOWN shows the message).
        if (!api.isWXAppInstalled()) {
            if (callback != null) {
                callback.onShareResult(platform, ShareManager.ResultCode.UNKNOWN,
                        context.getString(R.string.message_app_not_install));
            }
            return;
        }
        if (content.getType() == ShareContent.TYPE_TEXT) {
            shareText((TextContent) content);
        } else if (content.getType() == ShareContent.TYPE_IMAGE) {
            shareImage((ImageContent) content);
        }
    }

    /**
     * 在Android 7.0上分享图片到微信，需要对File URI进行处理
     *
     * @param photoPath 原始文件路径
     * @return 处理后的文件路径
     */
    private String toShareablePath(String photoPath) {
        // On Android 7.0+ with a client that supports it, a content URI string replaces the raw
        // path, and the client package is granted read access to it.
        if (isNougatOrLater() && supportsFileUri(context)) {
            File captureFile = new File(photoPath);
            // The authority must match the declared FileProvider, or getUriForFile throws
            // IllegalArgumentException.
            Uri captureFileUri = FileProvider.getUriForFile(context, "com.talrobex.gallara.fileprovider", captureFile);
            String shareablePath = captureFileUri.toString();
            context.grantUriPermission("com.tencent.mm", captureFileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return shareablePath;
        } else {
            return photoPath;
        }
    }
    private void shareImage(ImageContent content) {
        int scene = getScene();
        if (scene < 0) {
            Logger.log(ShareManager.TAG, "unSupport WeXin platform scene type:" + scene);
            return;
        }

        Bitmap origin = null;
        WXImageObject imageObject = null;
        if (TextUtils.isEmpty(content.getPath())) {
            origin = content.getBitmap();
            if (origin != null)
                imageObject = new WXImageObject(origin);
        } else if (!TextUtils.isEmpty(content.getPath())) {
            imageObject = new WXImageObject();
            imageObject.imagePath = toShareablePath(content.getPath());
            // The file is decoded only to build the thumbnail. If decoding fails, nothing is sent.
            origin = BitmapFactory.decodeFile(content.getPath());
        }
        if (imageObject == null || origin == null) {
            return;
        }
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = imageObject;
        // The thumbnail is always 100x100, whatever the source aspect ratio.
        Bitmap thumb = Bitmap.createScaledBitmap(origin, 100, 100, true);
        // This recycles the caller's bitmap too when it came from ImageContent. A source already
        // 100x100 is the thumbnail itself and stays.
        if (thumb != origin) {
            origin.recycle();
        }
        mediaMessage.thumbData = ImageUtils.compressToBytes(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction = buildTransaction("image");
        req.message = mediaMessage;
        req.scene = scene;
        api.sendReq(req);
    }

    private void shareText(TextContent content) {
        int scene = getScene();
        if (scene < 0) {
            Logger.log(ShareManager.TAG, "unSupport WeXin platform scene type:" + scene);
            return;
        }

        WXTextObject textObject = new WXTextObject();
        textObject.text = content.getText();
        WXMediaMessage mediaMessage = new WXMediaMessage();
        mediaMessage.mediaObject = textObject;
        mediaMessage.description = content.getText();
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = transaction = buildTransaction("text");
        req.message = mediaMessage;
        req.scene = scene;
        api.sendReq(req);
    }

    public String buildTransaction(final String type) {
        // The format is time:type:time, for example "1000:text:1000". The two timestamps are read
        // separately.
        return String.format("%s:%s:%s", System.currentTimeMillis(), type, System.currentTimeMillis());
    }

    /**
     * 当前安装的微信客户端是否支持Nougat以上的文件选项<br>
     * API版本不小于654314752时，开放此功能
     */
    public boolean supportsFileUri(Context context) {
        // Threshold from the client's reported API level, as stated above.
        return api.getWXAppSupportAPI() >= 654314752;
    }

    public boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
