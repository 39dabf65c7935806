package app.name

data class QualifiedName(
    val name: String,
    val parent: QualifiedName? = null
) {

    /**
     * 지정한 이름이 본인 하위에 존재하는지 판단한다.
     *
     * @param other 지정한 이름
     */
    fun isAncestorOf(other: QualifiedName): Boolean {
        // Also true when other equals this; otherwise walks other's parents upward.
        return this == other || other.parent != null && isAncestorOf(other.parent)
    }

    override fun toString(): String {
        val prefix = parent?.toString() ?: ""
        // An empty prefix adds no leading dot.
        return if (prefix.isNotEmpty()) "$prefix.$name" else name
    }

    companion object {
        fun empty(): QualifiedName {
            return QualifiedName("")
        }
    }
}
