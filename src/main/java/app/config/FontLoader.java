package app.config;

import android.content.res.AssetManager;
import android.graphics.Typeface;

/**
 * La clase FontLoader es una utilidad que se utiliza para cargar las fuentes desde los Assets.
 */
public class FontLoader {
    /**
     * An empty name loads the default font under fonts/; any other name is used as the asset path.
     */
    public static Typeface loadFont(AssetManager assets, String nombreFuente) {
        if (nombreFuente.isEmpty()) {
            return Typeface.createFromAsset(assets, "fonts/ArialRoundedMTLight.ttf");
        } else {
            return Typeface.createFromAsset(assets, nombreFuente);
        }
    }
}
