package app.name

data class QualifiedName(
    val name: String,
    val parent: QualifiedName? = null
) {

    /**
     * 지정한 이름이 본인 하위에 존재하는지 판단한다.
     *
     * @param q 지정한 이름
     */
    fun isAncestorOf(q: QualifiedName): Boolean {
        // Also true when q equals this; otherwise walks q's parents upward.
        return this == q || q.parent != null && isAncestorOf(q.parent)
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
