package com.gardavio.eng100.ixritix.pro.special;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialBookInfo;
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
        TestBackend.waitFor(() -> list.getAdapter() != null, 5000);
        SpecialItemAdapter adapter = (SpecialItemAdapter) list.getAdapter();
        List<String> drills = new ArrayList<>();
        for (JsonElement q : seed("specialquestions")) {
            if ("B003".equals(q.getAsJsonObject().get("BookCode").getAsString())) drills.add(q.getAsJsonObject().get("TitleText").getAsString());
        }
        assertEquals(1 + drills.size(), adapter.getItemCount());
        SpecialItemAdapter.ViewHolder header = bound(adapter, list, 0);
        assertEquals(book.getBookName(), header.titleText.getText().toString());
        assertEquals("免费", header.hintText.getText().toString());
        for (int i = 0; i < drills.size(); i++) {
            assertEquals(drills.get(i), bound(adapter, list, i + 1).sampleTitleText.getText().toString());
        }
    }

    /** A collection the server starts from (its seed). */
    private static JsonArray seed(String name) {
        return JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream("/seed/" + name + ".json"), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static SpecialItemAdapter.ViewHolder bound(SpecialItemAdapter adapter, RecyclerView list, int position) {
        SpecialItemAdapter.ViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindItem(row, position);
        return row;
    }
}
