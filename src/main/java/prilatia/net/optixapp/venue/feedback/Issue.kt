package prilatia.net.optixapp.venue.feedback

/** An issue category the member reports, with the sub-category picked from its options. */
class Issue(val title: String, val options: List<Option>, var selectedOption: Int = 0) {
    class Option(val title: String)
}
