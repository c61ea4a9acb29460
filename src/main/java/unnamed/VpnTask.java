/*
 * Runs one action against a VPN service, chosen by the kind given at construction: kind 0
 * refreshes the client configuration, kinds 1 and 5 queue further tasks on the service's worker
 * executor, kind 2 aborts a tunnel start, and kind 6 tears the service down. Kinds 3, 4 and any
 * other value stop the tunnel. The refresh reads a saved context file and posts a trial or license
 * request. When a fresh config comes back, it decrypts the config, picks one section, injects
 * SOCKS credentials, writes the config and context files, hands the section to the service and
 * reloads it. Any throwable leaving run() is rethrown unchanged.
 */
package unnamed;

import android.system.Os;
import android.util.Log;

import com.tarasovmobile.ccvpn.CCVpnService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VpnTask implements Runnable {
    /**
     * kind selects the branch in run(); any value outside 0 through 6 falls to the default, which
     * stops the tunnel.
     */
    public final int kind;
    public final CCVpnService service;

    public VpnTask(CCVpnService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 0: {
                    CCVpnService vpnService = service;
                    // Every early exit from the refresh still reschedules the next one below.
                    refresh:
                    if (vpnService.tunnelState.get() == TunnelState.RUNNING) {

                        // The service reached through ConfigManager's serviceHolder is checked for
                        // a running tunnel as well. That same service is the one stopped, updated
                        // and reloaded later in the refresh.
                        ConfigManager configManager = vpnService.networkHelper;
                        CCVpnService appContext = (CCVpnService) configManager.appContext;
                        SessionLog sessionLog = (SessionLog) configManager.sessionLog;
                        CCVpnService messageSender = (CCVpnService) ((ActionBuilder) configManager.serviceHolder).service;
                        if (messageSender.tunnelState.get() != TunnelState.RUNNING) {
                            sessionLog.log("INFO", "refresh skipped: tunnel not running");
                            break refresh;
                        }

                        // The context file sits at vpn_refresh/client_config_refresh.json under
                        // the app files directory. It supplies the request fields and is also the
                        // record rewritten after a successful refresh.
                        File contextFile = new File(appContext.getFilesDir(), "vpn_refresh/client_config_refresh.json");
                        if (!contextFile.exists()) {
                            sessionLog.log("INFO", "refresh skipped: context file missing");
                            break refresh;
                        }
                        JSONObject contextJson;
                        try {
                            String text = FileUtils.readText(contextFile);
                            contextJson = new JSONObject(text);
                        } catch (Exception e) {
                            Log.w("ClientConfigRefresh", "refresh skipped: invalid context JSON", e);
                            sessionLog.log("WARN", "refresh skipped: invalid context JSON: " + e.getMessage());
                            break refresh;
                        }

                        // optString yields an empty string for an absent key, so a missing field
                        // ends up empty after StringUtils.trim and is rejected by the check below.
                        String rawUrl = contextJson.optString("url");
                        String url = StringUtils.trim(rawUrl).toString();

                        String rawLang = contextJson.optString("lang");
                        String lang = StringUtils.trim(rawLang).toString();

                        String rawPlatform = contextJson.optString("platform");
                        String platform = StringUtils.trim(rawPlatform).toString();

                        String rawVlessUuid = contextJson.optString("vlessUuid");
                        String vlessUuid = StringUtils.trim(rawVlessUuid).toString();

                        String rawSectionKey = contextJson.optString("sectionKey");
                        String sectionKey = StringUtils.trim(rawSectionKey).toString();

                        // The SOCKS credentials are taken as stored, without trimming, and are not
                        // required; absent ones become empty strings.
                        String socks5Username = contextJson.optString("socks5Username");
                        String socks5Password = contextJson.optString("socks5Password");

                        boolean isTrial = contextJson.optBoolean("isTrial", false);
                        // configVersion defaults to 0 and is sent as "version". After a config is
                        // applied, it is replaced by the server's version, so the next request
                        // carries that number.
                        int configVersion = contextJson.optInt("configVersion", 0);

                        // url, lang, platform, vlessUuid and sectionKey must all be non-empty
                        // before any request body is built.
                        if (url.length() == 0 || lang.length() == 0 || platform.length() == 0 || vlessUuid.length() == 0 || sectionKey.length() == 0) {
                            Log.w("ClientConfigRefresh", "refresh skipped: missing required context fields");
                            sessionLog.log("WARN", "refresh skipped: missing required context fields");
                            break refresh;
                        }
                        JSONObject requestBody;

                        // Trial and license requests share version, lang, platform, app_version
                        // and platformSpecific. A trial adds device_id and a license adds key, and
                        // each branch ends the round when its own fields are empty.
                        if (isTrial) {
                            String rawDeviceId = contextJson.optString("deviceId");
                            String deviceId = StringUtils.trim(rawDeviceId).toString();
                            String rawAppVersion = contextJson.optString("appVersion");
                            String appVersion = StringUtils.trim(rawAppVersion).toString();
                            if (deviceId.length() == 0 || appVersion.length() == 0) {
                                Log.w("ClientConfigRefresh", "refresh skipped: missing trial context fields");
                                sessionLog.log("WARN", "refresh skipped: missing trial context fields");
                                break refresh;
                            }
                            requestBody = new JSONObject();
                            requestBody.put("version", configVersion);
                            requestBody.put("lang", lang);
                            requestBody.put("device_id", deviceId);
                            requestBody.put("platform", platform);
                            requestBody.put("app_version", appVersion);
                            requestBody.put("platformSpecific", true);
                        } else {
                            String rawKey = contextJson.optString("key");
                            String normalizedKey = StringUtils.trim(rawKey).toString();
                            String rawAppVersion = contextJson.optString("appVersion");
                            String appVersion = StringUtils.trim(rawAppVersion).toString();
                            if (normalizedKey.length() == 0 || appVersion.length() == 0) {

                                Log.w("ClientConfigRefresh", "refresh skipped: missing license context fields");
                                sessionLog.log("WARN", "refresh skipped: missing license context fields");
                                break refresh;
                            }
                            requestBody = new JSONObject();
                            requestBody.put("version", configVersion);
                            requestBody.put("lang", lang);
                            requestBody.put("key", normalizedKey);
                            requestBody.put("platform", platform);
                            requestBody.put("app_version", appVersion);
                            requestBody.put("platformSpecific", true);
                        }
                        HttpResponse httpResponse;
                        try {
                            // An exception from the POST, such as a network failure, only logs and
                            // ends this round; the refresh is still rescheduled.
                            httpResponse = configManager.postJson(url, requestBody);
                        } catch (Exception e) {

                            Log.w("ClientConfigRefresh", "refresh HTTP request failed: " + e.getMessage());
                            sessionLog.log("WARN", "refresh HTTP request failed: " + e.getMessage());
                            break refresh;
                        }
                        int statusCode = ((Number) httpResponse.code).intValue();
                        // Only 402, 403 and 404 stop the tunnel; any other non-200 status is just
                        // logged.
                        if (statusCode != 200) {
                            switch (statusCode) {
                                case 402:
                                case 403:
                                case 404:
                                    Log.w("ClientConfigRefresh", "refresh license error HTTP " + ((Object) httpResponse.code) + ", stopping tunnel");
                                    sessionLog.log("WARN", "refresh license error HTTP " + ((Object) httpResponse.code) + ", stopping tunnel");
                                    messageSender.stopVpnTunnel();
                                    break;
                                default:
                                    Log.w("ClientConfigRefresh", "refresh unexpected HTTP " + ((Object) httpResponse.code));
                                    sessionLog.log("WARN", "refresh unexpected HTTP " + ((Object) httpResponse.code));
                                    break;
                            }
                        } else {
                            String responseBody = (String) httpResponse.body;

                            JSONObject responseJson;
                            String configPayload;
                            try {
                                responseJson = new JSONObject(responseBody);
                            } catch (Exception e) {
                                Log.w("ClientConfigRefresh", "refresh invalid response JSON", e);
                                sessionLog.log("WARN", "refresh invalid response JSON: " + e.getMessage());
                                break refresh;
                            }
                            // When the server reports upToDate, only the context's updatedAtMs
                            // changes; the stored config and the running tunnel are left as they
                            // are.
                            if (responseJson.optBoolean("upToDate", false)) {
                                contextJson.put("updatedAtMs", System.currentTimeMillis());

                                String updatedContext = contextJson.toString();

                                File parentDir = contextFile.getParentFile();
                                if (parentDir != null) {
                                    parentDir.mkdirs();
                                }
                                // The temporary file is created in the same directory as the
                                // context file, so Os.rename replaces the context in place. An
                                // IOException from creating or writing it is not caught inside the
                                // labeled block, so it leaves run() and scheduleConfigRefresh is
                                // not reached.
                                File tmpFile = File.createTempFile(contextFile.getName(), ".tmp", contextFile.getParentFile());
                                try {
                                    FileUtils.writeText(tmpFile, updatedContext);
                                    Os.rename(tmpFile.getAbsolutePath(), contextFile.getAbsolutePath());
                                } finally {
                                    // After a successful rename the temporary path no longer
                                    // exists, so this delete only removes a leftover when the
                                    // write or rename failed.
                                    tmpFile.delete();
                                }
                                sessionLog.log("INFO", "refresh upToDate: context timestamp updated");
                            } else {

                                // The config may arrive as a string, which is trimmed and counts
                                // as missing when empty, or as a JSON object, which is serialized.
                                // Any other type, or an absent key, leaves no payload.
                                Object configRaw = responseJson.opt("config");
                                if (configRaw != null) {
                                    if (configRaw instanceof String) {
                                        String cfgStr = StringUtils.trim((String) configRaw).toString();
                                        configPayload = cfgStr.length() > 0 ? cfgStr : null;
                                    } else if (configRaw instanceof JSONObject) {
                                        configPayload = ((JSONObject) configRaw).toString();
                                    } else {
                                        configPayload = null;
                                    }
                                } else {
                                    configPayload = null;
                                }

                                if (configPayload == null) {
                                    Log.w("ClientConfigRefresh", "refresh response missing config payload");
                                    sessionLog.log("WARN", "refresh response missing config payload");
                                } else {
                                    Object versionObj = responseJson.opt("version");
                                    // A missing or non-numeric version rejects the whole response.
                                    // A numeric one is truncated by intValue, so 3.9 becomes 3.
                                    if (versionObj instanceof Number) {
                                        int resolvedVersion = ((Number) versionObj).intValue();
                                        JSONObject outerJson;
                                        try {
                                            // The payload is decrypted with vlessUuid passed as
                                            // the second argument. ReplaceKt.replace then
                                            // substitutes vlessUuid for "{vless_uuid}" before the
                                            // text is parsed as JSON.
                                            String decrypted = ConfigManager.decryptConfig(configPayload, vlessUuid);
                                            String replaced = ReplaceKt.replace(decrypted, "{vless_uuid}", vlessUuid);

                                            outerJson = new JSONObject(replaced);
                                        } catch (Exception e) {
                                            Log.w("ClientConfigRefresh", "refresh failed to decrypt/parse config", e);
                                            sessionLog.log("WARN", "refresh failed to decrypt/parse config: " + e.getMessage());
                                            break refresh;
                                        }

                                        // Only the entry named by sectionKey is used, and it must
                                        // be a JSON object; otherwise the refresh logs and writes
                                        // nothing.
                                        Object sectionObj = outerJson.opt(sectionKey);
                                        if (!(sectionObj instanceof JSONObject)) {
                                            Log.w("ClientConfigRefresh", "refresh section not found: " + sectionKey);
                                            sessionLog.log("WARN", "refresh section not found: " + sectionKey);
                                        } else {
                                            Object sectionCopy = ConfigManager.copyJson(sectionObj);

                                            JSONObject sectionOnly = (JSONObject) sectionCopy;

                                            JSONArray inbounds = sectionOnly.optJSONArray("inbounds");
                                            if (inbounds != null) {
                                                int count = inbounds.length();
                                                for (int index = 0; index < count; index++) {
                                                    JSONObject inbound = inbounds.optJSONObject(index);
                                                    // Each inbound tagged "localvpn" with protocol
                                                    // "socks" gets password auth and an accounts array
                                                    // holding one entry built from the context
                                                    // credentials, which replaces any accounts it had. A
                                                    // missing settings object is created first.
                                                    if (inbound != null && KeysetCrypto.objectsEqual(inbound.optString("tag"), "localvpn") && KeysetCrypto.objectsEqual(inbound.optString("protocol"), "socks")) {
                                                        JSONObject settings = inbound.optJSONObject("settings");
                                                        if (settings == null) {
                                                            settings = new JSONObject();
                                                            inbound.put("settings", settings);
                                                        }
                                                        settings.put("auth", "password");
                                                        JSONArray accounts = new JSONArray();
                                                        JSONObject acc = new JSONObject();
                                                        acc.put("user", socks5Username);
                                                        acc.put("pass", socks5Password);
                                                        settings.put("accounts", accounts.put(acc));
                                                    }
                                                }
                                            }

                                            String sectionJson = sectionOnly.toString();

                                            JSONObject newConf = new JSONObject();
                                            newConf.put("config_version", resolvedVersion);
                                            // The stored file keeps the payload as received, not
                                            // the decrypted section, together with the version the
                                            // server returned.
                                            newConf.put("config", configPayload);

                                            // The file name is built from lang, so lang "en"
                                            // writes en-v14conf.dat in the app files directory.
                                            File file2 = new File(appContext.getFilesDir(), lang.concat("-v14conf.dat"));

                                            String outerStr = newConf.toString();

                                            // The config file is written before the context file
                                            // and the service are updated.
                                            KeysetCrypto.writeFileAtomically(file2, outerStr);

                                            contextJson.put("configVersion", resolvedVersion);
                                            contextJson.put("updatedAtMs", System.currentTimeMillis());
                                            String contextStr = contextJson.toString();
                                            KeysetCrypto.writeFileAtomically(contextFile, contextStr);

                                            String datDir = messageSender.xrayDatDir;
                                            // The service receives the edited section rather than
                                            // the whole decrypted config, along with the
                                            // credentials. saveLastSession runs before
                                            // reloadXrayOnly, and the reload's boolean result is
                                            // only logged.
                                            messageSender.xrayConfig = sectionJson;
                                            if (datDir != null) {
                                                messageSender.xrayDatDir = datDir;
                                            }
                                            messageSender.socks5Username = socks5Username;
                                            messageSender.socks5Password = socks5Password;
                                            messageSender.saveLastSession();

                                            boolean reloaded = messageSender.reloadXrayOnly();
                                            sessionLog.log("INFO", "refresh applied config version=" + resolvedVersion + " reload=" + reloaded);
                                        }
                                    } else {
                                        Log.w("ClientConfigRefresh", "refresh response missing version");
                                        sessionLog.log("WARN", "refresh response missing version");
                                    }
                                }
                            }
                        }
                    }
                    vpnService.scheduleConfigRefresh();
                    return;
                }
                case 1: {
                    // Kind 1 does nothing while the service is being destroyed or the tunnel is
                    // not running. Otherwise it queues a kind 3 task, so the stop runs on the
                    // worker executor instead of this thread.
                    if (service.isDestroying.get() || service.tunnelState.get() != TunnelState.RUNNING) {
                        return;
                    }
                    CCVpnService.workerExecutor.execute(new VpnTask(service, 3));
                    return;
                }
                case 2:
                    service.abortTunnelStart("Missing cached VPN session");
                    return;
                case 3:
                    service.stopVpnTunnel();
                    return;
                case 4:
                    service.stopVpnTunnel();
                    return;
                case 5:
                    // Kind 5 moves the config refresh onto the worker executor as a new kind 0
                    // task.
                    CCVpnService.workerExecutor.execute(new VpnTask(service, 0));
                    return;
                case 6: {
                    try {
                        // Kind 6 stops a tunnel that is not already STOPPED, and the finally block
                        // closes diagLog even when stopping throws.
                        if (service.tunnelState.get() != TunnelState.STOPPED) {
                            service.stopVpnTunnel();
                        }
                        return;
                    } finally {
                        service.diagLog.close();
                        // The static instance is cleared only while it still refers to this
                        // service, so a service that has already replaced it keeps its reference.
                        if (CCVpnService.instance == service) {
                            CCVpnService.instance = null;
                        }
                    }
                }
                default:
                    service.stopVpnTunnel();
                    return;
            }
        } catch (Throwable thrown) {
            // run() cannot declare checked exceptions, so any throwable, including those raised by
            // refresh steps outside their own try blocks, is rethrown through sneakyThrow as it
            // is.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from run() without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
