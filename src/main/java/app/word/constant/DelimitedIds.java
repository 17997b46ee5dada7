/*
 * Stores lists of integer ids as strings with every id wrapped in '#', such as "#3#7#12#", and
 * merges, compares, counts, pages, parses and joins them. Lookups search for "#id#", so id 2 never
 * matches inside "#12#". It also holds shared numeric settings, picks book cover drawables and
 * keeps a per-book daily counter in shared preferences.
 */
package app.word.constant;

import android.text.TextUtils;

import androidx.annotation.DrawableRes;

import com.gardavio.eng100.word.R;

import app.util.DateUtil;
import app.util.SharedPrefsUtils;

import io.reactivex.annotations.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class DelimitedIds {

    /**
     * These fields are public static and not final, so callers can change them; defaultLevel and
     * errorWordType copy levelOne's value once at class load and do not follow later changes to
     * it.
     */
    public static int typeOne = 1, typeTwo = 2, typeThree = 3, typeFour = 4, typeFive = 5;
    public static int levelOne = 1, levelTwo = 2, defaultLevel = levelOne, errorWordType = levelOne, finishedState = 1;
    public static int firstIndex = 0, lastIndex = 0, minCount = 1, maxLength = 15;
    public static int maxPerPage = 30, maxDailyCount = 5;
    public static String videoType = "video";
    public static int defaultType = 1;

    private static int[] bookCovers = {
            R.mipmap.bg_book_blue,
            R.mipmap.bg_book_green,
            R.mipmap.bg_book_yellow
    };

    /**
     * Moves ids of otherIds that are already present to the end: "#1#2#3#" merged with "#2#5#"
     * becomes "#1#3#" after removal and "#1#3#2#5#" after appending.
     */
    public static String mergeIds(String originIds, String otherIds) {
        if (TextUtils.isEmpty(originIds)) return otherIds;
        for (int otherId : parseIds(otherIds)) {
            if (originIds.contains("#" + otherId + "#"))
                originIds = removeId(originIds, otherId);
        }
        return appendId(originIds, otherIds);
    }

    /**
     * Keeps, in source order, the ids found in neither target string, skipping the empty token
     * before the leading '#': source "#1#2#3#" against "#2#" and "#3#" gives "#1#".
     */
    public static String diffIds(String sourceIds, String targetIds, String otherTargetIds) {
        String targetAllIds = appendId(targetIds, otherTargetIds);
        String[] sourceIdArr = sourceIds.split("#");
        String diiffIds = "";
        for (String sourceIdStr : sourceIdArr) {
            if(!TextUtils.isEmpty(sourceIdStr) && !targetAllIds.contains("#" + sourceIdStr + "#")) {
                diiffIds = appendId(diiffIds, "#" + sourceIdStr + "#");
            }
        }
        return diiffIds;
    }

    /**
     * id must end with '#', because that '#' replaces the dropped first '#' of label: "#1#" before
     * "#3#4#" gives "#1#3#4#", while "#1" would give "#13#4#".
     */
    public static String prependId(String label, String id) {
        return TextUtils.isEmpty(label) ? id : id.concat(label.substring(1)).replaceAll("#+", "#");
    }

    /**
     * Drops label's closing '#' so that id's leading '#' becomes the separator: "#1#2#" plus "#5#"
     * gives "#1#2#5#".
     */
    public static String appendId(@NonNull String label, @NonNull String id) {
        return TextUtils.isEmpty(label) ? id : label.substring(0, label.length() - 1).concat(id).replaceAll("#+", "#");
    }

    /**
     * Removes only the last "#id#" and keeps one '#' between its neighbours; an absent id leaves
     * the string unchanged, and removing 2 from "#2#" leaves a lone "#".
     */
    public static String removeId(String originIds, int removeId) {
        String removeIdStr = "#".concat(String.valueOf(removeId)).concat("#");
        int resultIndex = originIds.lastIndexOf(removeIdStr);
        if (resultIndex > 0) {
            String frontStr = originIds.substring(0, resultIndex + 1);
            String endStr = originIds.substring(resultIndex + removeIdStr.length());
            return frontStr.concat(endStr);
        } else if (resultIndex == 0) {
            return originIds.substring(removeIdStr.length() - 1);
        }
        return originIds;
    }

    /**
     * Uses character code 64 - offset, so -1 gives 'A' and -2 gives 'B'; letterToIndex reverses it
     * from the first character of its argument.
     */
    public static String optionLetter(int offset) {
        return String.valueOf((char)(64 - offset));
    }

    @DrawableRes
    public static int getDefaultCover() {
        return bookCovers[2];
    }

    public static int letterToIndex(@NonNull String letter) {
        return 64 - Integer.valueOf(letter.charAt(0));
    }

    /**
     * Relies on the leading '#': "#1#2#" splits into "", "1" and "2" once trailing empty tokens
     * are dropped, which gives 2.
     */
    public static int countIds(String ids) {
        if (TextUtils.isEmpty(ids) || ids.length() <= 2) return 0;
        return ids.split("#").length - 1;
    }

    @DrawableRes
    public static int getCoverByIndex(int index) {
        // A negative index gives a negative remainder and an out-of-range array access.
        return bookCovers[index % bookCovers.length];
    }

    /**
     * Allows maxDailyCount calls per book per day through two preferences keyed by bookIdentify.
     * The stored time is read first, then overwritten with now, even when the call is refused. A
     * different day-of-month stores 1. Otherwise, with a limit of 5, stored counts 0 to 4 pass and
     * become 1 to 5, and a stored 5 returns false. A missing time counts as today.
     */
    public static boolean checkDailyLimit(String bookIdentify) {
        int wordDetailCount = SharedPrefsUtils.getIntPreference(PrefKeys.sharedName, bookIdentify.concat(PrefKeys.wordDetailCount), 0);
        String wordDetailLastTime = SharedPrefsUtils.getStringPreference(PrefKeys.sharedName, bookIdentify.concat(PrefKeys.wordDetailLastTime));
        if (TextUtils.isEmpty(wordDetailLastTime)) wordDetailLastTime = DateUtil.getCurrentDateTime();
        SharedPrefsUtils.putStringPreference(PrefKeys.sharedName, bookIdentify.concat(PrefKeys.wordDetailLastTime), DateUtil.getCurrentDateTime());
        if (DateUtil.getDayOfMonth(wordDetailLastTime) != DateUtil.getDayOfMonth(DateUtil.getCurrentDateTime())) {
            SharedPrefsUtils.putIntPreference(PrefKeys.sharedName, bookIdentify.concat(PrefKeys.wordDetailCount), 1);
        } else {
            if (wordDetailCount >= maxDailyCount) return false;
            SharedPrefsUtils.putIntPreference(PrefKeys.sharedName, bookIdentify.concat(PrefKeys.wordDetailCount), wordDetailCount + 1);
        }
        return true;
    }

    public static boolean containsId(String relatedIds, int targetId) {
        if (TextUtils.isEmpty(relatedIds)) return false;
        return relatedIds.contains("#" + targetId + "#");
    }

    /**
     * Drops the first page - 1 ids, because index 0 of the split is the empty token before the
     * leading '#': "#1#2#3#" with page 2 gives "#2#3#". Empty input or a page past the end gives
     * "#", and a string made only of '#' gives "".
     */
    public static String skipIds(@NonNull String relateIds, int page) {
        if (page <= 0) page = 1;
        StringBuffer relateIdsBuffer = new StringBuffer("#");
        if (!TextUtils.isEmpty(relateIds)) {
            String[] relateIdArr = relateIds.split("#");
            for (int j = page; j < relateIdArr.length; j++) {
                relateIdsBuffer.append(relateIdArr[j] + "#");
            }
            if (relateIdArr.length == 0) relateIdsBuffer.deleteCharAt(0);
        }
        return relateIdsBuffer.toString();
    }

    /**
     * Tokens that are not numbers or do not fit in an int have their stack trace printed and are
     * skipped: "#4#x#9#" gives [4, 9]. Strings of two characters or fewer give an empty list.
     */
    public static List<Integer> parseIds(String relateIdsStr) {
        List<Integer> relateIds = new ArrayList<>();
        if (!TextUtils.isEmpty(relateIdsStr) && relateIdsStr.length() > 2) {
            String[] relateIdStrArr = relateIdsStr.split("#");
            for (int i = 0; i < relateIdStrArr.length; i++) {
                try {
                    if (!TextUtils.isEmpty(relateIdStrArr[i]) && !relateIdStrArr[i].contains("#"))
                        relateIds.add(Integer.parseInt(relateIdStrArr[i]));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return relateIds;
    }

    public static List<Integer> parseShuffledIds(String shuffledIdsStr, boolean isRandom) {
        List<Integer> questionIds = parseIds(shuffledIdsStr);
        if (isRandom) {
            Collections.shuffle(questionIds);
        }
        return questionIds;
    }

    /**
     * Builds the form that parseIds reads back: [3, 7] gives "#3#7#", and an empty list gives ""
     * rather than "#".
     */
    public static String joinIds(List<Integer> ids) {
        StringBuffer relateIdsBuffer = new StringBuffer("#");
        for (int id : ids) {
            relateIdsBuffer.append(id + "#");
        }
        if (ids.size() == 0) {
            relateIdsBuffer.deleteCharAt(0);
        }
        return relateIdsBuffer.toString();
    }

}
