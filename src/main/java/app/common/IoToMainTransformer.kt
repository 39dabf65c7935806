package app.common

/**
 * Holds no state, so one instance can be shared across streams.
 */
class IoToMainTransformer: n3.d_2 {
    override fun a(upstream: n3.a_2): n3.c_2 {
        return upstream.o(K3.a_2.c())
            .j(p3.a_2.a())
    }

}
