package app.gallery;

import b.o.g0;
import b.o.u;

public class GalleryViewModel extends g0 {

    public final u<String> text;

    public GalleryViewModel() {
        text = new u<>();
        // Placeholder text; GalleryFragment shows whatever this holds in text_aviso.
        text.h("This is Donde Estamos fragment");
    }
}
