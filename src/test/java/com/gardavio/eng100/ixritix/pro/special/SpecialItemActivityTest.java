package com.gardavio.eng100.ixritix.pro.special;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.gardavio.eng100.ixritix.R;
import com.gardavio.eng100.ixritix.bean.SpecialBookInfo;
import com.gardavio.eng100.teacher.TestBackend;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.special.list.SpecialItemAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** A special-drill book opens on its item list, headed by the book with its price state. */
@RunWith(RobolectricTestRunner.class)
public class SpecialItemActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        TestBackend.start();
    }

    @Test
    public void freeBookHeaderIsShown() throws Exception {
        SpecialBookInfo.TableBean book = new SpecialBookInfo.TableBean();
        book.setBookCode("S1");
        book.setBookName("语法专项");
        book.setIsCharge("0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialItemActivity.class);
        intent.putExtra("SpecialBookInfo", book);
        SpecialItemActivity activity = Robolectric.buildActivity(SpecialItemActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        SpecialItemAdapter adapter = (SpecialItemAdapter) list.getAdapter();
        assertNotNull(adapter);
        SpecialItemAdapter.ViewHolder header = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        adapter.onBindItem(header, 0);
        assertEquals("语法专项", header.titleText.getText().toString());
        assertEquals("免费", header.hintText.getText().toString());
    }
}
