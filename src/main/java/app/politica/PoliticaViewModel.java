package app.politica;

import b.o.g0;
import b.o.u;

public class PoliticaViewModel extends g0 {

    public final u<String> text = new u<>();

    public PoliticaViewModel() {
        // Placeholder text; PoliticaFragment shows whatever this holds in text_politica.
        text.h("This is politica fragment");
    }
}
