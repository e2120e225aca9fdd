// Stand-in for the host's date field type (bean "dateFieldType"); a date value is a timestamp.
package jetbrains.charisma.customfields.simple.date

import jetbrains.charisma.customfields.simple.common.SimpleCustomFieldType

class DateFieldType : SimpleCustomFieldType()
