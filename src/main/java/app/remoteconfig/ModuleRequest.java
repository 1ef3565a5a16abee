/*
 * One module in a batched request: its toJson is sent under its name, and onResult receives its
 * reply.
 */
package app.remoteconfig;

import org.json.JSONException;
import org.json.JSONObject;

public interface ModuleRequest {

    String getModuleName();

    JSONObject toJson() throws JSONException;

    boolean onResult(boolean success, JSONObject result);
}
