/*
 * Holds the character data shared by the app as static state. init parses hanzi.json into a list
 * plus lookups by character and by id, restores the saved review positions and loads the list of
 * writable characters, then on a background thread loads the font, sets the writer data directory
 * and checks or unpacks that data. The review-index setters save the whole ReviewIndex after each
 * change. pickWriteIds and buildReviewIds choose the ids for a session and top the choice up from
 * the default ids. init must run before anything that uses context, and dir stays null until the
 * background task sets it.
 */
package app.hanzi;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.melnodex.games.aiword.App;
import com.melnodex.games.aiword.ui.model.Hanzi;
import com.melnodex.games.aiword.ui.model.ReviewIndex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import app.util.FileUtil;
import app.util.FormatUtils;
import app.util.IoUtil;
import app.util.JsonParser;
import app.path.PathUtils;
import app.util.Prefs;
import app.util.TaskExecutor;
import app.util.ZipUtils;

public class HanziRepository {
    /**
     * Writer data directory under the external files dir; it is assigned on the init background
     * thread, so it is null until that task runs.
     */
    public static String dir;
    public static final String HANZI_WRITE_NAME = "hanzi-writer-v2";
    /**
     * Both maps are filled from hanziList by init; a later entry with the same character or id
     * replaces an earlier one.
     */
    public static Map<String, Hanzi> hanziByZi = new HashMap<>();
    public static Map<Integer, Hanzi> hanziById = new HashMap<>();
    public static List<Hanzi> hanziList = new ArrayList<>();
    public static Typeface typeface;
    /**
     * Characters read from write.json; while this is null, isInWriteList accepts every character.
     */
    public static List<String> writeWords;
    public static Context context;
    /**
     * Fallback ids used to fill a session up to twelve; all twelve values are distinct.
     */
    public static int[] defaultIds = new int[]{1000, 1122, 1005, 1044, 1004, 1349, 1120, 2046, 1378, 1318, 1747, 1001};
    /**
     * Current learn, find and write positions; init replaces this with the saved copy when Prefs
     * has one.
     */
    public static ReviewIndex reviewIndex = new ReviewIndex();

    public static Typeface setTypeface(Typeface typeface) {
        HanziRepository.typeface = typeface;
        return typeface;
    }

    public static String setDir(String dir) {
        HanziRepository.dir = dir;
        return dir;
    }

    public static boolean isReady() {
        return isCacheValid();
    }

    public static boolean isInWriteList(String zi) {
        if (writeWords == null) return true;
        for (int i = 0; i < writeWords.size(); i++) {
            if (writeWords.get(i).equals(zi)) {
                return true;
            }
        }
        return false;
    }

    public static void setFindIndex(int i) {
        reviewIndex.findIndex = i;
        // Each setter persists the whole ReviewIndex, so the other two positions are saved again
        // as well.
        Prefs.saveReviewIndex(reviewIndex);
    }

    public static void setLearnIndex(int i) {
        reviewIndex.learnIndex = i;
        Prefs.saveReviewIndex(reviewIndex);
    }

    public static void setWriteIndex(int i) {
        reviewIndex.writeIndex = i;
        Prefs.saveReviewIndex(reviewIndex);
    }

    public static int[] getDefaultIds() {
        return defaultIds;
    }

    public static Hanzi getHanziById(int i) {
        return hanziById.get(i);
    }

    /**
     * Shuffles a copy, so the caller's list keeps its order, and keeps at most twelve ids.
     */
    public static List<Integer> pickWriteIds(List<Integer> list) {
        List<Integer> newIds = new ArrayList<>(list);
        Collections.shuffle(newIds);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < newIds.size() && i < 12; i++) {
            ids.add(newIds.get(i));
        }
        int[] defaultIds = getDefaultIds();
        int index;
        // Topping up: defaults already chosen are skipped and the rest are shuffled. Example: five
        // chosen ids, none of them defaults, get seven random defaults added, giving twelve.
        if (ids.size() < 12) {
            newIds.clear();
            for (int i = 0; i < defaultIds.length; i++) {
                boolean has = false;
                for (int id : ids) {
                    if (id == defaultIds[i]) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    newIds.add(defaultIds[i]);
                }
            }
            Collections.shuffle(newIds);
            index = 12 - ids.size();
            for (int i = 0; i < index && i < newIds.size(); i++) {
                ids.add(newIds.get(i));
            }
        }

        return ids;
    }

    /**
     * Takes up to twelve ids by walking backwards from position size - index - 1 and wrapping to
     * the end; with filterTone, only ids whose Hanzi has a non-zero tone and is in the write list
     * are kept.
     */
    public static List<Integer> buildReviewIds(List<Integer> list, int index, boolean filterTone) {
        List<Integer> newIds = new ArrayList<>();
        if (list != null) {
            if (filterTone)
                for (int i = 0; i < list.size(); i++) {
                    Hanzi hz = HanziRepository.getHanziById(list.get(i));
                    if (hz.tone != 0 && HanziRepository.isInWriteList(hz.zi)) {
                        newIds.add(list.get(i));
                    }
                }
            else
                newIds = new ArrayList<>(list);
        }
        List<Integer> ids = new ArrayList<>();
        // The guard checks list, not newIds; when filtering removes every id, the loop just adds
        // nothing.
        if (list != null && list.size() > 0) {
            for (int i = 0; i < newIds.size() && i < 12; i++) {
                int ind = newIds.size() - index - 1;
                // Example: five ids and index 3 give ind 1, so i from 0 to 4 picks positions 1 and
                // 0, then wraps to 4, 3 and 2.
                if (ind - i >= 0)
                    ids.add(newIds.get(ind - i));
                else
                    // wrap around to the end of the list
                    ids.add(newIds.get(newIds.size() - 1 - -(ind - i + 1) % newIds.size()));
            }
        }
        int[] defaultIds = getDefaultIds();
        // Same default top-up as pickWriteIds, so short or empty input still gets default ids.
        if (ids.size() < 12) {
            newIds.clear();
            for (int i = 0; i < defaultIds.length; i++) {
                boolean has = false;
                for (int id : ids) {
                    if (id == defaultIds[i]) {
                        has = true;
                        break;
                    }
                }
                if (!has) {
                    newIds.add(defaultIds[i]);
                }
            }
            Collections.shuffle(newIds);
            int ind = 12 - ids.size();
            for (int i = 0; i < ind && i < newIds.size(); i++) {
                ids.add(newIds.get(i));
            }
        }

        return ids;
    }


    public static Hanzi randomHanzi() {
        // An empty hanziList makes nextInt throw IllegalArgumentException.
        return hanziList.get(new Random().nextInt(hanziList.size()));
    }

    public static Typeface getTypeface() {
        // Loads the font on the calling thread if the init task has not set it yet; this needs the
        // context stored by init.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/hanzi.otf");
        }
        return typeface;
    }

    public static void init(Context context) {
        HanziRepository.context = context;
        // buildReviewIds later looks ids up in hanziById, so these maps must be built before
        // review sessions start.
        hanziList = JsonParser.parseArray(FileUtil.readAssetText(context, "hanzi.json"), Hanzi.class);
        Hanzi hanzi;
        for (int i = 0; i < hanziList.size(); i++) {
            hanzi = hanziList.get(i);
            hanziByZi.put(hanzi.zi, hanzi);
            hanziById.put(hanzi.id, hanzi);
        }
        ReviewIndex reviewIndex = Prefs.getReviewIndex();
        if (reviewIndex != null) HanziRepository.reviewIndex = reviewIndex;
        writeWords = JsonParser.parseArray(FileUtil.readAssetText(context, "write.json"), String.class);
        // Font loading and the data check run off the calling thread; setDir must come before
        // isReady because the check and the unzip both use dir.
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/hanzi.otf"));
                setDir(PathUtils.join(App.getInstance().getExternalFilesDir(null).getAbsolutePath(), HANZI_WRITE_NAME));
                isReady();
            }
        });
    }

    /**
     * Sets all three positions to zero and saves them in one write.
     */
    public static void resetReviewIndex() {
        reviewIndex.learnIndex = 0;
        reviewIndex.findIndex = 0;
        reviewIndex.writeIndex = 0;
        Prefs.saveReviewIndex(reviewIndex);
    }


    /**
     * Checks the unpacked writer data against ".cfg.dat" (lines of "name:size");
     * unpacks the bundled zip again if the check fails.
     */
    public static boolean isCacheValid() {
        // ready becomes true only when the config file exists and every non-empty line names a
        // file of the listed size.
        boolean ready = false;
        if ((new File(PathUtils.join(dir, ".cfg.dat"))).exists()) {
            boolean exist = true;
            boolean valid = false;
            BufferedReader reader = null;
            InputStreamReader inReader = null;

            try {
                inReader = new InputStreamReader(new FileInputStream(new File(PathUtils.join(dir, ".cfg.dat"))));
                reader = new BufferedReader(inReader);
                String line = "";

                // line starts as an empty string, so the first pass is skipped and reading begins
                // on the next step; the loop ends when readLine returns null.
                for (; line != null; line = reader.readLine()) {
                    if (!FormatUtils.isNullOrEmpty((line = line.trim()))) {
                        String[] arr = line.trim().split(":");
                        // A line that does not split into exactly two parts on the colon marks the
                        // config unusable.
                        if (arr == null || arr.length != 2) {
                            exist = false;
                            break;
                        }

                        // valid is reset for each line, so it reflects the line just checked; a
                        // file with only blank lines leaves it false and forces an unpack.
                        valid = false;
                        String name = arr[0];

                        try {
                            long size = Long.parseLong(arr[1]);
                            String filename = PathUtils.join(dir, name);
                            // Example: the line "a.js:120" passes only if dir/a.js exists and is
                            // 120 bytes; a size that is not a number falls into the catch and
                            // counts as a mismatch.
                            if (FileUtil.isFileExists(filename) && size == FileUtil.getFileSize(filename)) {
                                valid = true;
                            }
                        } catch (Exception ignored) {
                            ;
                        }

                        if (!valid) {
                            break;
                        }
                    }
                }

                reader.close();
                inReader.close();
                if (exist && valid) {
                    ready = true;
                }
            } catch (Exception ex) {
                ready = false;
            } finally {
                if (reader != null) {
                    IoUtil.closeQuietly(reader);
                }

                if (inReader != null) {
                    IoUtil.closeQuietly(inReader);
                }

            }
        }
        Log.i("check hanzi", ready + "");
        // A failed check unpacks hanzi-writer-v2.zip from assets into dir; the method returns true
        // after a successful unpack and false if unpacking throws.
        if (!ready) {
            try {
                ZipUtils.unZipAssetFile(context, "hanzi-writer-v2.zip", dir);
                return true;
            } catch (Exception e) {
                return false;
            }
        } else
            return true;

    }


}
