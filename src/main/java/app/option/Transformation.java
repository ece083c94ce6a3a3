package app.option;

import android.content.Context;

import b.o0_2;

import s2.v_2;

/**
 * As a Key2, every transformation must supply digest bytes, equals and hashCode.
 */
public interface Transformation<T> extends Key2 {
    @o0_2
    v_2<T> transform(@o0_2 Context context, @o0_2 v_2<T> resource, int outWidth, int outHeight);
}
