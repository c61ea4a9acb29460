package unnamed

import libXray.LibXray
import org.json.JSONObject

/**
 * The bridge to Xray-core (LibXray): a request is {"method", "params"} JSON, the answer
 * {"success", "data"} or {"success": false, "error"}. Starts and stops hold this object's lock.
 */
object XrayBridge {
    // The params Xray was last started with, run again by reset().
    private var lastRun: JSONObject? = null

    @JvmStatic
    fun invokeBridge(method: String, params: JSONObject): String =
        LibXray.invoke(JSONObject().put("method", method).put("params", params).toString())

    @JvmStatic
    fun call(method: String, params: JSONObject): String = synchronized(this) { invokeBridge(method, params) }

    @JvmStatic
    fun buildXrayJson(datDir: String, configText: String): String =
        JSONObject().put("datDir", datDir).put("configJSON", configText).toString()

    /** Starts Xray; a start that Xray refuses (a broken config) throws XrayStartException with its error. */
    @JvmStatic
    @Throws(XrayStartException::class)
    fun start(datDir: String, configJSON: String) {
        synchronized(this) {
            val params = JSONObject().put("xrayJson", buildXrayJson(datDir, configJSON))
            run(params)
            lastRun = params
        }
    }

    @JvmStatic
    fun isXrayRunning(): Boolean = JSONObject(call("getXrayState", JSONObject())).optBoolean("data")

    /** Restarts Xray's connections: a running Xray is stopped and started again with its last config. */
    @JvmStatic
    @Throws(XrayStartException::class)
    fun reset() {
        synchronized(this) {
            val params = lastRun
            if (params != null && isXrayRunning()) {
                call("stopXray", JSONObject())
                run(params)
            }
        }
    }

    private fun run(params: JSONObject) {
        val answer = JSONObject(call("runXray", params))
        if (!answer.optBoolean("success")) {
            throw XrayStartException(answer.optString("error"))
        }
    }
}
