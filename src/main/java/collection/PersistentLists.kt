package collection

/** A copy of this list that later changes to the source do not reach. */
fun <T> List<T>.toPersistentList(): List<T> = toList()
