// Stand-in for the entity DSL's on-delete policies of links.
package kotlinx.dnq.link

enum class OnDeletePolicy { FAIL, CLEAR, CASCADE }
