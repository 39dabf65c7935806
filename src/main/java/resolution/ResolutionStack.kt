/*
 * Detects cyclic dependency resolution by keeping a stack of the bean definitions currently being
 * resolved. resolve pushes a definition, runs its execution (which may resolve others recursively)
 * and pops it afterwards, checking that the same definition is on top. Resolving a definition
 * already on the stack throws a CyclicResolutionException that lists the current chain.
 */
package resolution

import app.inject.bean.BeanDefinition
import app.error.CyclicResolutionException
import java.util.EmptyStackException
import java.util.Stack

class ResolutionStack {
    private val stack = Stack<BeanDefinition>()

    private fun checkNotResolving(definition: BeanDefinition) {
        if (stack.isEmpty()) return

        // A linear scan by equality. Example: resolving A, which resolves B, which resolves A
        // again, finds A in the stack and throws.
        stack.forEach { currentDefinition ->
            if (currentDefinition == definition) {
                val description = stack.joinToString("\n\t")

                throw CyclicResolutionException(
                    "Cyclic call while resolving $definition. Definition is already in resolution in current call:\n\t$description"
                )
            }
        }
    }

    private fun popResolution(definition: BeanDefinition) {
        try {
            val lastInStack = stack.pop()

            // A mismatch means a nested resolution left the stack unbalanced, so the stack is
            // cleared before throwing.
            if (lastInStack != definition) {
                stack.clear()

                throw CyclicResolutionException(
                    "Stack resolution error : was $lastInStack but should be $definition"
                )
            }
        } catch (e: EmptyStackException) {
            throw CyclicResolutionException("Stack resolution error while resolving $definition")
        }
    }

    /**
     * Returns depth+1 copies of the indent marker. A size of 3 gives three, and an empty stack
     * gives depth -1, an empty range and an empty string.
     */
    private fun describeFrom(depth: Int): String {
        val dependencyDescription = (0..depth).joinToString(
            separator = "", transform = { "|\t" }
        )

        return dependencyDescription
    }

    fun clear() {
        stack.clear()
    }

    fun describe(): String = describeFrom(stack.size - 1)

    fun isEmpty(): Boolean = stack.isEmpty()

    fun peek(): BeanDefinition? {
        // Returns null for an empty stack instead of letting Stack.peek throw EmptyStackException.
        return if (stack.size > 0) {
            stack.peek()
        } else null
    }

    fun resolve(beanDefinition: BeanDefinition, execution: () -> Any): Any {
        checkNotResolving(beanDefinition)
        stack.add(beanDefinition)

        // If execution throws, popResolution is skipped and the definition stays on the stack, so
        // callers recovering from a failure can use clear().
        val result = execution()

        popResolution(beanDefinition)

        return result
    }
}
