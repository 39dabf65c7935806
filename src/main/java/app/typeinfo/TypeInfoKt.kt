/*
 * Builds TypeInfo values and checks instances against a KClass at runtime.
 */
package app.typeinfo

import java.lang.reflect.Type
import kotlin.reflect.KClass
import kotlin.reflect.KType

/**
 * The KClass is listed second here but stored first in TypeInfo.
 */
fun typeInfo(reifiedType: Type, kClass: KClass<*>, type: KType?): TypeInfo {
    return TypeInfo(kClass, reifiedType, type)
}

fun Any.isInstanceOf(type: KClass<*>): Boolean {
    return type.java.isInstance(this)
}
