package com.talnoro.lang;

/**
 * <p>
 * A function that transforms a instance from one result set to another
 * result set
 * </p>
 * @param <F> the from type
 * @param <T> the to type
 */
public interface Function<F, T> {

    /**
     * The identity function.
	 */
	Function<Object, Object> IDENTITY = new Function<Object, Object>() {
            // Returns its argument unchanged. It is typed Object to Object, so callers with other
            // type parameters must cast.
            @Override
            public Object apply(Object from) {

                return from;
            }
	};


    /**
     * <p>
     * Returns the result of applying a function to ans objec
     * </p>
     *
     * @param from the object to transform
     *
     * @return the result of applying thsi function to the object
     */
    T apply(F from);
}
