package app.option;

import b.o0_2;

import app.option.c_2;

import s2.v_2;

public interface ResourceEncoder<T> extends FileDecoder<v_2<T>> {
    /**
     * Options pick the strategy, so one encoder can vary it per call.
     */
    @o0_2
    c_2 getEncodeStrategy(@o0_2 Options options);
}
