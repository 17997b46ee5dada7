/*
 * Writes through LocalRecordStore and reads through a separate AnswerRecordDao built on the same
 * Robolectric Application, so the check passes only when both reach the same stored data. The two
 * saves use the same codes Q1, T0001 and B1 and differ only in their JSON.
 */
package app.answer.db;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A downloaded paper's data kept in eng100_teacher.db is read back, and a second save replaces it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalRecordStoreTest {

    @Test
    public void sampleDataIsSavedAndReplaced() {
        Application app = RuntimeEnvironment.getApplication();
        AnswerRecordDao dao = new AnswerRecordDao(app);
        LocalRecordStore store = new LocalRecordStore(app);
        store.saveSample("Q1", "T0001", "B1", "{\"v\":1}");
        store.saveSample("Q1", "T0001", "B1", "{\"v\":2}");
        assertEquals("{\"v\":2}", dao.getQuestionDataByCode("T0001", "Q1"));
        // A code that was never saved reads back as the empty string, not null.
        assertEquals("", dao.getQuestionDataByCode("T0001", "Q2"));
    }
}
