/*
 * Turns text with simple <tag>…</tag> markup into a TextView's content, giving the text inside <b>
 * tags a colored span. parseTags splits the string into an ordered list of TagElement pieces. Each
 * piece is either plain text with an empty tag or the inner text of one tagged run. applyTags
 * clears the view and appends the pieces in order, and setTaggedText chains the two.
 */
package com.netease.mobile.link.helper;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.netease.mobile.link.R;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.widget.ColorResolver;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TagParser {

    public static final class TagElement {

        String content;

        String tag;

        public TagElement(String content, String tag) {
            this.content = content;
            this.tag = tag;
        }

        @Override
        public final String toString() {
            return "TagElement{" +
                    "content='" + content + '\'' +
                    ", tag='" + tag + '\'' +
                    '}';
        }
    }

    private static List<TagElement> parseTags(String taggedString) {
        List<TagElement> tagElements = new ArrayList<>();
        // Group 1 takes an opening tag up to the nearest closing tag of any name; group 2 takes a
        // run of text without '<'. For "Tap <b>here</b> now" this yields "Tap ", "<b>here</b>" and
        // " now" in order.
        Matcher matcher = Pattern.compile("(<\\w+>.*?</\\w+>)|([^<]+)").matcher(taggedString);
        while (matcher.find()) {
            String taggedMatch = matcher.group(1);
            String untaggedMatch = matcher.group(2);
            if (taggedMatch != null) {
                // The backreference requires the closing tag to match the opening name, capturing
                // the name in group 1 and the inner text in group 2, so "<b>here</b>" becomes
                // content "here" with tag "b".
                String regex = "<(\\w+)>(.*?)</\\1>";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher2 = pattern.matcher(taggedMatch);
                while (matcher2.find()) {
                    String content = matcher2.group(2);
                    String tag = matcher2.group(1);
                    tagElements.add(new TagElement(content, tag));
                }
            } else {
                if (!TextUtils.isEmpty(untaggedMatch)) {
                    tagElements.add(new TagElement(untaggedMatch, ""));
                }
            }
        }
        Logger2.debugMessage("TagParser parseTags: input: " + taggedString + ", tagElements: " + tagElements);
        return tagElements;
    }

    public static void setTaggedText(TextView target, String taggedText) {
        List<TagElement> elements = TagParser.parseTags(taggedText);
        applyTags(target, elements);
    }

    private static void applyTags(TextView target, List<TagElement> elements) {
        // Cleared first so that each call replaces the earlier text rather than adding to it.
        target.setText("");
        for (TagElement element : elements) {
            // Only the tag "b" is styled; the content of any other tag is appended as plain text
            // and the tag itself is dropped.
            if ("b".equals(element.tag)) {
                SpannableString boldContent = new SpannableString(element.content);
                int blue = ColorResolver.getColor(target.getContext(), R.color.mobile_link__font_h16);
                // The span covers the whole piece, and EXCLUSIVE_EXCLUSIVE keeps it from spreading
                // onto text appended after it.
                boldContent.setSpan(new ForegroundColorSpan(blue), 0, boldContent.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                target.append(boldContent);
            } else {
                target.append(element.content);
            }
        }
    }
}
