/*
 * Empty TypeToken subclass that JsonUtils instantiates to get a Gson parse type.
 */
package app.util4;

import com.google.gson.reflect.TypeToken;

public class TypeTokenHolder<T> extends TypeToken<T> {
}
