package com.weltetra.wslib.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.weltetra.wslib.Router
import com.weltetra.wslib.RouterArg
import com.weltetra.wslib.net.LogPost
import java.lang.reflect.ParameterizedType

/**
 * What BaseActivity and BaseFragment share: the binding class read from the page's type
 * argument, the @RouterArg injection and the @Router report.
 */
internal object PageHelper {

    /**
     * The first ViewBinding class found among the type arguments of the page's superclasses,
     * nearest first. A page class without a type argument (FLActivity's subclasses) inherits the
     * one its parent fixed.
     */
    @Suppress("UNCHECKED_CAST")
    fun <VB : ViewBinding> bindingClass(page: Any): Class<VB> {
        var cls: Class<*>? = page.javaClass
        while (cls != null && cls != Any::class.java) {
            val type = cls.genericSuperclass
            if (type is ParameterizedType) {
                type.actualTypeArguments.forEach {
                    if (it is Class<*> && ViewBinding::class.java.isAssignableFrom(it)) {
                        return it as Class<VB>
                    }
                }
            }
            cls = cls.superclass
        }
        throw IllegalStateException("${page.javaClass.name} names no ViewBinding type argument")
    }

    /**
     * Calls the binding's static inflate: inflate(LayoutInflater) without a parent, otherwise
     * inflate(LayoutInflater, ViewGroup, false) so the layout root keeps its params in [parent].
     */
    @Suppress("UNCHECKED_CAST")
    fun <VB : ViewBinding> inflate(page: Any, inflater: LayoutInflater, parent: ViewGroup?): VB {
        val cls = bindingClass<VB>(page)
        if (parent == null) {
            return cls.getMethod("inflate", LayoutInflater::class.java).invoke(null, inflater) as VB
        }
        return cls.getMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.javaPrimitiveType
        ).invoke(null, inflater, parent, false) as VB
    }

    /**
     * Sets every @RouterArg field of the page (its own class and its superclasses) from the
     * value stored under the field's name. Absent keys, null values and values of another type
     * leave the field unchanged.
     */
    fun injectArgs(page: Any, args: Bundle?) {
        if (args == null || args.isEmpty) {
            return
        }
        var cls: Class<*>? = page.javaClass
        while (cls != null && cls != Any::class.java) {
            for (field in cls.declaredFields) {
                if (!field.isAnnotationPresent(RouterArg::class.java) || !args.containsKey(field.name)) {
                    continue
                }
                @Suppress("DEPRECATION")
                val value = args.get(field.name) ?: continue
                if (boxed(field.type).isInstance(value)) {
                    field.isAccessible = true
                    field.set(page, value)
                }
            }
            cls = cls.superclass
        }
    }

    /**
     * Reports the event of the page's @Router annotation, if it has one with an event.
     */
    fun reportOpen(page: Any) {
        val router = page.javaClass.getAnnotation(Router::class.java) ?: return
        if (router.event.isNotEmpty()) {
            LogPost.eventLog(router.event)
        }
    }

    private fun boxed(type: Class<*>): Class<*> = when (type) {
        Int::class.javaPrimitiveType -> Int::class.javaObjectType
        Long::class.javaPrimitiveType -> Long::class.javaObjectType
        Boolean::class.javaPrimitiveType -> Boolean::class.javaObjectType
        Float::class.javaPrimitiveType -> Float::class.javaObjectType
        Double::class.javaPrimitiveType -> Double::class.javaObjectType
        Short::class.javaPrimitiveType -> Short::class.javaObjectType
        Byte::class.javaPrimitiveType -> Byte::class.javaObjectType
        Char::class.javaPrimitiveType -> Char::class.javaObjectType
        else -> type
    }
}
