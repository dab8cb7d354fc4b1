package app.pairs

// Builds a pair from its two arguments
object PairMaker : (Any?, Any?) -> Pair<Any?, Any?> {
    override fun invoke(first: Any?, second: Any?): Pair<Any?, Any?> {
        // Null arguments are kept as they are; each call builds a new Pair.
        return first to second
    }
}
