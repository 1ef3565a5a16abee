/*
 * Remote-config module for the update settings. It sends an empty request body. On a successful
 * response with errno 0 and a data object, it stores that object, drops UpdateHelper's cached
 * config and starts the APK download.
 */
package app.update;

import app.log.Logger;
import app.remoteconfig.ModuleRequest;
import app.zenberia.AppSettings;

import org.json.JSONObject;

public class UpdateConfigHandler implements ModuleRequest {

    @Override
    public JSONObject toJson() {
        return new JSONObject();
    }

    @Override
    public boolean onResult(boolean isOK, JSONObject response) {
        // Every path returns true, including failures and exceptions, which are only logged; a
        // rejected response leaves the previously stored settings in place.
        try {
            if (!isOK) {
                return true;
            }
            if (response == null) {
                return true;
            }
            if (response.optInt("errno") != 0) {
                return true;
            }
            JSONObject data = response.optJSONObject("data");
            if (data == null) {
                return true;
            }
            Logger.info(data.toString());
            AppSettings.setUpdateData(data.toString());
            UpdateHelper.getInstance().config = null; // re-read the config just stored
            UpdateHelper.getInstance().startDownload();
        } catch (Throwable e) {
            Logger.error("requestUpdateInfo", e);
        }
        return true;
    }

    @Override
    public String getModuleName() {
        return "getUpdateConfig";
    }
}
