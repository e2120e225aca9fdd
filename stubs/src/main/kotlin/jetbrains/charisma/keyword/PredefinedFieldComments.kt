// Stand-in for the host's predefined "comments" issue field (bean "predefinedFieldComments").
package jetbrains.charisma.keyword

import jetbrains.youtrack.api.parser.IField
import jetbrains.youtrack.spring.runtime.ServiceLocator

val predefinedFieldComments: IField
    get() = ServiceLocator.getBean("predefinedFieldComments")
