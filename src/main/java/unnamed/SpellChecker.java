/*
 * Serves spell-check requests with one system SpellCheckerSession, reopened only when the locale
 * changes. performSpellCheck stores the reply and asks for sentence suggestions.
 * onGetSentenceSuggestions takes that stored reply, clears it and answers with one span per word
 * that has suggestions. pendingResult is the state linking the two calls, and while it is non-null
 * new requests are refused.
 */
package unnamed;

import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Checks a text with the system spell checker for one locale at a time and replies with a list of
 * {startIndex, endIndex (inclusive), suggestions}. One request runs at a time.
 */
public final class SpellChecker implements SpellCheckerSession.SpellCheckerSessionListener {
    public static final int MAX_SUGGESTIONS = 5;
    public final TextServicesManager textServices;
    public SpellCheckerSession session;
    public Locale sessionLocale;
    public MethodChannel.Result pendingResult;

    public SpellChecker(TextServicesManager textServices) {
        this.textServices = textServices;
    }

    /** Throws IllegalStateException while a request is pending or when no spell checker serves the locale. */
    public void performSpellCheck(String localeTag, String text, MethodChannel.Result result) {
        if (this.pendingResult != null) {
            throw new IllegalStateException("Previous spell check request still pending.");
        }
        Locale locale = Locale.forLanguageTag(localeTag);
        // The open session is reused for the same locale. A different locale closes the old
        // session first.
        if (this.session == null || !locale.equals(this.sessionLocale)) {
            if (this.session != null) {
                this.session.close();
            }
            // With no TextServicesManager the session stays null and the check below throws.
            // sessionLocale is updated either way.
            this.session = this.textServices == null ? null : this.textServices.newSpellCheckerSession(null, locale, this, true);
            this.sessionLocale = locale;
            if (this.session == null) {
                throw new IllegalStateException("No spell checker for " + localeTag);
            }
        }
        // The result is stored before the request goes out, so a callback can't arrive with no
        // result to answer.
        this.pendingResult = result;
        this.session.getSentenceSuggestions(new TextInfo[]{new TextInfo(text)}, MAX_SUGGESTIONS);
    }

    @Override
    public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] results) {
        MethodChannel.Result result = this.pendingResult;
        if (result == null) {
            return;
        }
        // Cleared before the reply is built, so a new request can start once this answer is sent.
        this.pendingResult = null;
        ArrayList<HashMap<String, Object>> spans = new ArrayList<>();
        // Only one TextInfo is sent, so only the first sentence result is read. No results give an
        // empty list.
        SentenceSuggestionsInfo sentence = results == null || results.length == 0 ? null : results[0];
        for (int i = 0; sentence != null && i < sentence.getSuggestionsCount(); i++) {
            SuggestionsInfo info = sentence.getSuggestionsInfoAt(i);
            int count = info.getSuggestionsCount();
            // Words with no suggestions are left out of the reply.
            if (count <= 0) {
                continue;
            }
            ArrayList<String> suggestions = new ArrayList<>();
            for (int j = 0; j < count; j++) {
                suggestions.add(info.getSuggestionAt(j));
            }
            HashMap<String, Object> span = new HashMap<>();
            int start = sentence.getOffsetAt(i);
            span.put("startIndex", start);
            // endIndex is inclusive: a word at offset 4 of length 3 gives startIndex 4 and
            // endIndex 6.
            span.put("endIndex", start + sentence.getLengthAt(i) - 1);
            span.put("suggestions", suggestions);
            spans.add(span);
        }
        result.success(spans);
    }

    @Override
    public void onGetSuggestions(SuggestionsInfo[] results) {
        // Only sentence suggestions are asked for (performSpellCheck), so no word results come.
    }
}
