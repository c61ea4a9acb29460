/*
 * Method-channel handler that serves spell-check requests. It passes the two string arguments and
 * the reply object to the SpellChecker held by its SessionData, which answers through that same
 * result.
 */
package unnamed;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;

public final class SpellCheckMethodHandler implements MethodChannel.MethodCallHandler {
    public final SessionData owner;

    public SpellCheckMethodHandler(SessionData owner) {
        this.owner = owner;
    }

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        SessionData session = this.owner;
        SpellChecker spellChecker = (SpellChecker) session.spellCheckHandler;
        // When no spell checker is set, it returns without replying to result.
        if (spellChecker == null) {
            return;
        }
        Object arguments = methodCall.arguments;
        if (methodCall.method.equals("SpellCheck.initiateSpellCheck")) {
            try {
                // The arguments must be a list whose first two entries are strings; any other
                // shape fails on the cast.
                ArrayList args = (ArrayList) arguments;
                spellChecker.performSpellCheck((String) args.get(0), (String) args.get(1), result);
                return;
            } catch (IllegalStateException e) {
                // Only an IllegalStateException becomes an error reply; other exceptions, bad
                // casts included, propagate to the caller.
                result.error("error", e.getMessage(), null);
                return;
            }
        }
        // Any other method name is answered as not implemented.
        result.notImplemented();
    }
}
