/*
 * Drives the four language pickers, for text, audio, image and voice, which read and write
 * ZZApplication's static language fields. Each is opened with a "type" extra, where these tests
 * use "0" for the left side and "1" for the right, plus an "isAudio" extra. A tapped row sets that
 * side's locale and BD code for the picker's mode only, finishes with result code 100 and returns
 * code, name and englishName, plus asr for the audio picker. Because the statics outlive each
 * test, defaults resets them first. search idles the main looper before the list is counted, and
 * rows predicts list sizes from the CommonUtil flag arrays.
 */
package com.quasarix.realtimetranslation.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quasarix.realtimetranslation.R;
import com.quasarix.realtimetranslation.ZZApplication;
import com.quasarix.realtimetranslation.util.CommonUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The four language pickers: pick a row, search, filters, going back. */
@RunWith(RobolectricTestRunner.class)
public class SelectLanguageTest {

    @Before
    public void defaults() {
        // The language fields are static, so every test starts with zh-CN on the left and en-US on
        // the right in all four modes; the BD fields are not reset.
        ZZApplication.languageType = "0";
        ZZApplication.leftLanguageType = ZZApplication.leftLanguageTypeAudio = "zh-CN";
        ZZApplication.leftLanguageTypeVoice = ZZApplication.leftLanguageTypeImage = "zh-CN";
        ZZApplication.rightLanguageType = ZZApplication.rightLanguageTypeAudio = "en-US";
        ZZApplication.rightLanguageTypeVoice = ZZApplication.rightLanguageTypeImage = "en-US";
    }

    private static Activity open(Class<? extends Activity> picker, String type) {
        // isAudio is "0" only for the text picker and "1" for the other three.
        Intent intent = new Intent().setClassName("com.quasarix.realtimetranslation", picker.getName())
                .putExtra("type", type).putExtra("isAudio", picker == SelectLanguageActivity.class ? "0" : "1");
        return Robolectric.buildActivity(picker, intent).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recycler_view);
    }

    private static void search(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_search)).setText(text);
        // Lets work queued on the main thread by the text change run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches for the name, taps its row and returns what the picker handed back. */
    private static Intent pick(Activity a, String name) {
        search(a, name);
        RecyclerView list = list(a);
        // The search must leave exactly one row so that child 0 is the wanted language; a term
        // matching two rows, such as 英语 below, would fail here.
        assertEquals(1, list.getAdapter().getItemCount());
        TextView row = list.getChildAt(0).findViewById(R.id.tv_language_name);
        assertEquals(name, row.getText().toString());
        list.getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(a);
        assertTrue(a.isFinishing());
        // 100 is the result code a picker returns for a choice, and also on back when the current
        // language is listed.
        assertEquals(100, shadow.getResultCode());
        return shadow.getResultIntent();
    }

    private static int rows(String[] flags, boolean asr) {
        int n = 0;
        for (String f : flags) {
            // For ASR flags any non-empty entry counts, otherwise only "1" does: {"16k_ja","","x"}
            // with asr gives 2, and {"1","0",""} without gives 1.
            n += (asr ? !f.isEmpty() : "1".equals(f)) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void textPickerSetsLeftAndRightPair() {
        // Japanese on the left sets locale ja-JP and BD code jp, and the same code, name and
        // locale come back in the result.
        Intent left = pick(open(SelectLanguageActivity.class, "0"), "日语");
        assertEquals("ja-JP", ZZApplication.leftLanguageType);
        assertEquals("jp", ZZApplication.leftBDLanguageType);
        assertEquals("jp", left.getStringExtra("code"));
        assertEquals("日语", left.getStringExtra("name"));
        assertEquals("ja-JP", left.getStringExtra("englishName"));

        ZZApplication.languageType = "1";
        // Searching by the locale fr-FR finds the row named 法语, so search matches the locale as
        // well as the name.
        Intent right = pick(open(SelectLanguageActivity.class, "1"), "fr-FR");
        assertEquals("fr-FR", ZZApplication.rightLanguageType);
        assertEquals("fra", ZZApplication.rightBDLanguageType);
        assertEquals("法语", right.getStringExtra("name"));
        // A right-side pick leaves the earlier left choice alone.
        assertEquals("ja-JP", ZZApplication.leftLanguageType);
    }

    @Test
    public void searchNarrowsNoMatchShowsNoneAndEmptyShowsAll() {
        Activity a = open(SelectLanguageActivity.class, "0");
        int all = CommonUtil.transferZHLanguages.length;
        // Unfiltered, the list has one row per entry of transferZHLanguages.
        assertEquals(all, list(a).getAdapter().getItemCount());
        search(a, "普通话");
        // The row of the current left language, zh-CN, shows its check mark.
        assertEquals("current language checked", View.VISIBLE,
                list(a).getChildAt(0).findViewById(R.id.tv_language_check).getVisibility());
        search(a, "英语");
        assertEquals(2, list(a).getAdapter().getItemCount());
        search(a, "klingon");
        assertEquals(0, list(a).getAdapter().getItemCount());
        // The search button with a term that matches nothing keeps the list empty.
        a.findViewById(R.id.btn_search).performClick();
        assertEquals(0, list(a).getAdapter().getItemCount());
        // Clearing the search restores every row.
        search(a, "");
        assertEquals(all, list(a).getAdapter().getItemCount());
    }

    @Test
    public void audioPickerListsOnlyAsrRowsAndReturnsTheEngine() {
        Activity a = open(SelectAudioLanguageActivity.class, "1");
        // Only languages with an ASR entry are listed, counted by rows(..., true).
        assertEquals(rows(CommonUtil.asrLanguages, true), list(a).getAdapter().getItemCount());
        search(a, "法语");
        assertEquals("no speech engine for French", 0, list(a).getAdapter().getItemCount());
        Intent right = pick(a, "日语");
        assertEquals("ja-JP", ZZApplication.rightLanguageTypeAudio);
        assertEquals("jp", ZZApplication.rightBDLanguageTypeAudio);
        // The result also carries the speech engine id for the pick, 16k_ja for Japanese.
        assertEquals("16k_ja", right.getStringExtra("asr"));

        pick(open(SelectAudioLanguageActivity.class, "0"), "粤语");
        assertEquals("yue-CN", ZZApplication.leftLanguageTypeAudio);
        assertEquals("yue", ZZApplication.leftBDLanguageTypeAudio);
        // An audio pick writes only the Audio fields.
        assertEquals("text pair untouched", "zh-CN", ZZApplication.leftLanguageType);
    }

    @Test
    public void imagePickerListsOnlyImageRowsVoiceRanksFirst() {
        Activity a = open(SelectImageLanguageActivity.class, "0");
        // Only rows flagged "1" in supportImageBaiduLanguages are listed, and the first row is
        // 中文(繁体).
        assertEquals(rows(CommonUtil.supportImageBaiduLanguages, false), list(a).getAdapter().getItemCount());
        TextView first = list(a).getChildAt(0).findViewById(R.id.tv_language_name);
        assertEquals("中文(繁体)", first.getText().toString());
        search(a, "泰语");
        assertEquals(0, list(a).getAdapter().getItemCount());
        Intent left = pick(a, "韩语");
        assertEquals("ko-KR", ZZApplication.leftLanguageTypeImage);
        assertEquals("kor", ZZApplication.leftBDLanguageTypeImage);
        assertEquals("kor", left.getStringExtra("code"));

        pick(open(SelectImageLanguageActivity.class, "1"), "德语");
        assertEquals("de-DE", ZZApplication.rightLanguageTypeImage);
        assertEquals("de", ZZApplication.rightBDLanguageTypeImage);
    }

    @Test
    public void voicePickerSetsTheConversationPair() {
        Activity a = open(SelectVoiceLanguageActivity.class, "0");
        // The voice picker lists the same ASR rows as the audio picker.
        assertEquals(rows(CommonUtil.asrLanguages, true), list(a).getAdapter().getItemCount());
        Intent left = pick(a, "韩语");
        assertEquals("ko-KR", ZZApplication.leftLanguageTypeVoice);
        assertEquals("kor", ZZApplication.leftBDLanguageTypeVoice);
        assertEquals("韩语", left.getStringExtra("name"));
        assertEquals("ko-KR", left.getStringExtra("englishName"));

        pick(open(SelectVoiceLanguageActivity.class, "1"), "泰语");
        assertEquals("th-TH", ZZApplication.rightLanguageTypeVoice);
        assertEquals("th", ZZApplication.rightBDLanguageTypeVoice);
        // Voice picks leave the audio pair untouched.
        assertEquals("audio pair untouched", "zh-CN", ZZApplication.leftLanguageTypeAudio);
        assertEquals("en-US", ZZApplication.rightLanguageTypeAudio);
    }

    @Test
    public void backWithoutChoiceKeepsTheCurrentLanguage() {
        // Only the voice picker's right side differs, so its back result must differ from the
        // other three.
        ZZApplication.rightLanguageTypeVoice = "ja-JP";
        Class<?>[] pickers = {SelectLanguageActivity.class, SelectAudioLanguageActivity.class,
                SelectImageLanguageActivity.class, SelectVoiceLanguageActivity.class};
        String[] expected = {"en-US", "en-US", "en-US", "ja-JP"};
        for (int i = 0; i < pickers.length; i++) {
            @SuppressWarnings("unchecked")
            Activity a = open((Class<? extends Activity>) pickers[i], "1");
            // With the current language listed, the back button returns code 100 and that
            // language, as if it had been picked.
            a.findViewById(R.id.rl_left_back).performClick();
            assertEquals(100, shadowOf(a).getResultCode());
            assertEquals(expected[i], shadowOf(a).getResultIntent().getStringExtra("englishName"));
        }
        assertEquals("ja-JP", ZZApplication.rightLanguageTypeVoice);
        // Back also fills the BD field from the current locale, ja-JP → jp, though defaults never
        // set it.
        assertEquals("jp", ZZApplication.rightBDLanguageTypeVoice);

        Activity a = open(SelectVoiceLanguageActivity.class, "0");
        // System back instead cancels and leaves the left voice language as it was.
        a.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("zh-CN", ZZApplication.leftLanguageTypeVoice);
    }

    @Test
    public void backWithTheCurrentLanguageNotListedReturnsNothing() {
        // A locale missing from the list: back finishes with RESULT_CANCELED and the static stays
        // as it was.
        ZZApplication.leftLanguageType = "xx-XX";
        Activity a = open(SelectLanguageActivity.class, "0");
        a.findViewById(R.id.rl_left_back).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("xx-XX", ZZApplication.leftLanguageType);
    }
}
