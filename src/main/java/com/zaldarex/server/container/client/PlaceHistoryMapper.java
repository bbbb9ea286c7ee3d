/*
 * Translates between places and URL history tokens using the tokenizers that each web content
 * provider supplies at construction. Every tokenizer is stored twice: under the simple name of its
 * enclosing class, which serves as the URL prefix when parsing, and under that class's fully
 * qualified name, which is matched against a place's class when writing a token. For tokenizer
 * com.a.Foo$Tokenizer, both lookups resolve to place class com.a.Foo and prefix "Foo".
 */
package com.zaldarex.server.container.client;

import com.google.gwt.place.impl.AbstractPlaceHistoryMapper;
import com.google.gwt.place.shared.Place;
import com.google.gwt.place.shared.PlaceTokenizer;
import com.zaldarex.server.container.client.webcontent.WebContentProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlaceHistoryMapper extends AbstractPlaceHistoryMapper<String>
{
    private final Map<String, PlaceTokenizer> identifierToTokenizerMap = new HashMap<String, PlaceTokenizer>();
    private final Map<String, PlaceTokenizer> placeToTokenizerMap = new HashMap<String, PlaceTokenizer>();

    public PlaceHistoryMapper(List<WebContentProvider> providers)
    {
        // Register the tokenizers of every provider
        for (WebContentProvider webContentProvider : providers)
        {
            List<PlaceTokenizer<? extends Place>> tokenizerClasses = webContentProvider.getTokenizers();
            for (PlaceTokenizer<? extends Place> tokenizer : tokenizerClasses)
            {
                addTokenizer(tokenizer);
            }
        }
    }

    /**
     * Returns the simple name of the outermost class: "com.a.Foo$Tokenizer" gives "Foo", and
     * "com.a.Foo" with no dollar also gives "Foo".
     */
    public static String getPlaceIdentifier(Class clazz)
    {
        String name = clazz.getName();
        int lastDot = name.lastIndexOf(".");
        int dollar = name.indexOf("$");
        if (dollar == -1)
        {
            return name.substring(lastDot + 1);
        }
        else
        {
            return name.substring(lastDot + 1, dollar);
        }
    }

    public void addTokenizer(PlaceTokenizer<? extends Place> tokenizer)
    {
        identifierToTokenizerMap.put(getPlaceIdentifier(tokenizer.getClass()), tokenizer);
        String name = tokenizer.getClass().getName();
        // This needs a nested tokenizer class; without a "$", indexOf gives -1 and substring
        // throws.
        placeToTokenizerMap.put(name.substring(0, name.indexOf("$")), tokenizer);
    }


    @Override
    protected PrefixAndToken getPrefixAndToken(Place newPlace)
    {
        // Convert a Place class into a prefix and token to place onto URL
        String name = newPlace.getClass().getName();
        String identifier = name.substring(name.lastIndexOf(".") + 1, name.length());
        // The map is keyed by the place's full class name, so this finds only tokenizers nested
        // inside the place's own class.
        PlaceTokenizer tokenizer = placeToTokenizerMap.get(name);
        String token = tokenizer.getToken(newPlace);
        return new PrefixAndToken(identifier, token);
    }

    @Override
    protected PlaceTokenizer<?> getTokenizer(String prefix)
    {
        // Given a prefix, return the tokenizer
        PlaceTokenizer<?> tokenizer = identifierToTokenizerMap.get(prefix);
        // Null when no tokenizer was registered under this prefix.
        return tokenizer;
    }

}
