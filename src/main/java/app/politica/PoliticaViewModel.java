/*
 * Holds a fixed placeholder string in observable LiveData that PoliticaFragment shows.
 */
package app.politica;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class PoliticaViewModel extends ViewModel {

    public final MutableLiveData<String> text = new MutableLiveData<>();

    public PoliticaViewModel() {
        text.setValue("This is politica fragment");
    }
}
