package app.common

/**
 * Holds no state, so one instance can be shared across streams.
 */
class SingleIoToMainTransformer :SingleTransformer<Any>() {

    override fun a(upstream: n3.p_2<Any>): n3.r_2<Any> {
        return upstream.r(K3.a_2.c())
            .m(p3.a_2.a())
    }
}
