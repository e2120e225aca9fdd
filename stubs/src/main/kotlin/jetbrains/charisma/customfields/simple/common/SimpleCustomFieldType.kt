// Stand-in for the host's field types whose values are plain property values (string, text, number, date); the text type is bean "textFieldType".
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.persistence.CustomFieldType
import jetbrains.youtrack.spring.runtime.ServiceLocator
import org.springframework.stereotype.Component

abstract class SimpleCustomFieldType : CustomFieldType()

@Component("textFieldType")
class TextFieldType : SimpleCustomFieldType()

val textFieldType: CustomFieldType get() = ServiceLocator.getBean("textFieldType")
