// Stand-in for the host's field types whose values are plain property values (string, text, number, date); the text type is bean "textFieldType".
package jetbrains.charisma.customfields.simple.common

import jetbrains.charisma.customfields.persistence.CustomFieldType
import jetbrains.youtrack.spring.runtime.ServiceLocator

abstract class SimpleCustomFieldType : CustomFieldType()

class TextFieldType : SimpleCustomFieldType()

val textFieldType: CustomFieldType get() = ServiceLocator.getBean("textFieldType")
