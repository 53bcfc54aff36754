/*
 * Static helpers that parse address strings with Android's Rfc822Tokenizer. getSenderSnippet joins
 * every token's name, or its address when it has no name, and cuts the result to length. The two
 * single-address getters read only the first token, through firstToken, which turns a null input
 * or an empty parse into null.
 */
package com.mo.android.livehome.widget.gmail;

import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

/**
 * Reads the sender strings of the Gmail provider. An address string is "Name" <address> or a bare
 * address; a conversation's senders are such strings joined by commas.
 */
public class Gmail {

    /**
     * Writes the names of the senders in fromInstructions, comma separated, into out, cut to
     * maxChars. A sender without a name shows its address. The styles, the draft and sending words
     * and the read flags are for sender lists that mark drafts and unread messages, which the
     * provider's lists do not.
     */
    public static void getSenderSnippet(String fromInstructions, SpannableStringBuilder out, int maxChars,
            CharacterStyle unreadStyle, CharacterStyle draftsStyle, CharSequence meString,
            CharSequence draftString, CharSequence draftPluralString, CharSequence sendingString,
            CharSequence sendFailedString, boolean forceAllUnread, boolean forceAllRead) {
        // A null sender string leaves out unchanged.
        if (fromInstructions == null) {
            return;
        }
        StringBuilder names = new StringBuilder();
        for (Rfc822Token token : Rfc822Tokenizer.tokenize(fromInstructions)) {
            if (names.length() > 0) {
                names.append(", ");
            }
            String name = token.getName();
            names.append(name == null || name.length() == 0 ? token.getAddress() : name);
        }
        out.append(names.length() > maxChars ? names.substring(0, maxChars) : names);
    }

    /** The name of an address string, or null when it has none. */
    public static String getNameFromAddressString(String addressString) {
        Rfc822Token token = firstToken(addressString);
        String name = token == null ? null : token.getName();
        // An empty name is reported as null, the same as a missing one.
        return name == null || name.length() == 0 ? null : name;
    }

    /** The e-mail address of an address string, or null when it has none. */
    public static String getEmailFromAddressString(String addressString) {
        Rfc822Token token = firstToken(addressString);
        return token == null ? null : token.getAddress();
    }

    private static Rfc822Token firstToken(String addressString) {
        // A null input skips the tokenizer; any later tokens after the first are ignored by both
        // getters.
        Rfc822Token[] tokens = addressString == null ? null : Rfc822Tokenizer.tokenize(addressString);
        return tokens == null || tokens.length == 0 ? null : tokens[0];
    }
}
