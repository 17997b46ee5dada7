package app.listen.viewmodel;

import com.gardavio.eng100.ixritix.bean.BookInfo;

import e.p.b0;
import e.p.s;

import java.util.List;

public class TableViewModel extends b0 {

    private s<List<BookInfo.TableBean>> tableList = new s<>();

    public s<List<BookInfo.TableBean>> getTableList() {
        return tableList;
    }

    /**
     * Replaces the holder object itself, so anything that got it earlier from getTableList keeps
     * the old one. It is created eagerly, so getTableList returns null only after
     * setTableList(null).
     */
    public void setTableList(s<List<BookInfo.TableBean>> tableList) {
        this.tableList = tableList;
    }
}
