/*
 * Robolectric tests of the special-drill screens, run against a test backend started once for the
 * class. The first test reads the seed collections the stub server starts from, opens
 * SpecialItemActivity for book B003, waits for the list adapter and checks the header row and each
 * drill row against the seed, in seed order. The second test builds a modify drill in memory and
 * opens it in review and on its score card. It then checks each option's tint and the star rating.
 * Rows are created and bound by hand through bound, so no layout pass is needed.
 */
package com.gardavio.eng100.ixritix.pro.special;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialBookInfo;
import com.gardavio.eng100.ixritix.bean.SpecialItemInfo;
import com.gardavio.eng100.teacher.TestBackend;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.special.list.SpecialItemAdapter;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;

/** A special-drill book opens on its item list, headed by the book with its price state. */
@RunWith(RobolectricTestRunner.class)
public class SpecialItemActivityTest {

    /**
     * Runs once before any test, because both activities load their data from this backend.
     */
    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    /** The server's free grammar book B003 lists its drills, as the server keeps them in order, under the book's header. */
    @Test
    public void freeBookListsTheServersDrills() throws Exception {
        JsonObject kept = null;
        for (JsonElement b : seed("books")) {
            if ("B003".equals(b.getAsJsonObject().get("BookCode").getAsString())) kept = b.getAsJsonObject();
        }
        SpecialBookInfo.TableBean book = new SpecialBookInfo.TableBean();
        book.setBookCode("B003");
        book.setBookName(kept.get("BookName").getAsString());
        book.setIsCharge(kept.get("IsCharge").getAsString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialItemActivity.class);
        intent.putExtra("SpecialBookInfo", book);
        SpecialItemActivity activity = Robolectric.buildActivity(SpecialItemActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        // The adapter is attached only after the server answers, so the test polls for up to 5000
        // ms instead of asserting right after setup.
        TestBackend.waitFor(() -> list.getAdapter() != null, 5000);
        SpecialItemAdapter adapter = (SpecialItemAdapter) list.getAdapter();
        List<String> drills = new ArrayList<>();
        for (JsonElement q : seed("specialquestions")) {
            if ("B003".equals(q.getAsJsonObject().get("BookCode").getAsString())) drills.add(q.getAsJsonObject().get("TitleText").getAsString());
        }
        // Position 0 is the book header and each drill takes one row after it; four drills in the
        // seed give five items.
        assertEquals(1 + drills.size(), adapter.getItemCount());
        SpecialItemAdapter.ViewHolder header = bound(adapter, list, 0);
        assertEquals(book.getBookName(), header.titleText.getText().toString());
        assertEquals("免费", header.hintText.getText().toString());
        for (int i = 0; i < drills.size(); i++) {
            // Drill i is bound at position i + 1 because the header takes position 0.
            assertEquals(drills.get(i), bound(adapter, list, i + 1).sampleTitleText.getText().toString());
        }
    }

    /** A modify drill in review: an item is right only when one of the user's records is its key, not when a record
     *  holds the key's word inside a longer one ("1:U:gone" for "1:U:go"). */
    @Test
    public void modifyReviewMarksOnlyTheKeysOwnRecordRight() throws Exception {
        SpecialItemInfo.TableBean drill = new SpecialItemInfo.TableBean();
        drill.setQType("3");
        drill.setTitleText("改错");
        drill.setSubjectText("They goes to school.");
        drill.setItemText("{}");
        // The user's records are "1:U:gone" and "3:D:". Key "1:U:go" matches no record, although
        // "1:U:gone" contains it, while key "3:D:" equals the second record. So item one counts as
        // wrong and item two as right.
        String user = "1:U:gone,3:D:";
        drill.setRightAnswer("[{\"Sort\": \"1\", \"Answer\": \"1:U:go\", \"userAnswer\": \"" + user + "\", \"Analysis\": \"a\"},"
                + " {\"Sort\": \"2\", \"Answer\": \"3:D:\", \"userAnswer\": \"" + user + "\", \"Analysis\": \"b\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModifyTestActivity.class)
                .putExtra("QuestionBean", drill).putExtra("Type", 1);
        ModifyTestActivity review = Robolectric.buildActivity(ModifyTestActivity.class, intent).setup().get();
        // The first option is expected to show the tint for a wrong item, and the second the tint
        // for a right item.
        assertEquals(Color.parseColor("#10ff5959"), ((ColorDrawable) review.findViewById(R.id.llOptionOne).getBackground()).getColor());
        assertEquals(Color.parseColor("#105DC78E"), ((ColorDrawable) review.findViewById(R.id.llOptionTwo).getBackground()).getColor());
        // the card scores the same records: one of two right, half a star
        ModifyTestCardActivity card = Robolectric.buildActivity(ModifyTestCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ModifyTestCardActivity.class).putExtra("SpecialTestBean", drill)).setup().get();
        androidx.appcompat.widget.AppCompatRatingBar stars = card.findViewById(R.id.rattingView);
        // The rating arrives asynchronously, so the test waits for it to become non-zero.
        TestBackend.waitFor(() -> stars.getRating() > 0, 5000);
        // One item right out of two gives 0.5, compared exactly with a delta of 0.
        assertEquals(0.5f, stars.getRating(), 0f);
    }

    /** A collection the server starts from (its seed). */
    private static JsonArray seed(String name) {
        // Reads the JSON file /seed/NAME.json from the classpath next to StubServer; it fails if
        // the file is missing or is not a JSON array.
        return JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream("/seed/" + name + ".json"), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /**
     * Creating the holder with the view type of its position gives the header layout at 0 and a
     * drill layout after it. Binding through onBindItem fills any position, including ones a small
     * screen would not lay out.
     */
    private static SpecialItemAdapter.ViewHolder bound(SpecialItemAdapter adapter, RecyclerView list, int position) {
        SpecialItemAdapter.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindItem(row, position);
        return row;
    }
}
