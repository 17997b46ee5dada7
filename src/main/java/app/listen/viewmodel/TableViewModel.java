/*
 * Holds a list of BookInfo.TableBean rows in a MutableLiveData inside a ViewModel, for observers
 * to watch.
 */
package app.listen.viewmodel;

import com.gardavio.eng100.ixritix.bean.BookInfo;


import java.util.List;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

public class TableViewModel extends ViewModel {

    private MutableLiveData<List<BookInfo.TableBean>> tableList = new MutableLiveData<>();

    public MutableLiveData<List<BookInfo.TableBean>> getTableList() {
        return tableList;
    }

    /**
     * Swaps the LiveData object itself, so observers of the old instance see nothing set on this
     * one.
     */
    public void setTableList(MutableLiveData<List<BookInfo.TableBean>> tableList) {
        this.tableList = tableList;
    }
}
