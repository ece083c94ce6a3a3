package app.option;

import b.o0_2;
import b.q0_2;

import java.io.IOException;

import s2.v_2;

public interface ResourceDecoder<T, Z> {

    @q0_2
    v_2<Z> decode(@o0_2 T dataInput, int width, int height, @o0_2 Options options) throws IOException;

    /**
     * Both methods take the same Options, so handles and decode see identical settings.
     */
    boolean handles(@o0_2 T dataInput, @o0_2 Options options) throws IOException;
}
