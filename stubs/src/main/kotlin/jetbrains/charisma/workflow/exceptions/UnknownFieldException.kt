// Stand-in for the host's error for a field that the entity's project does not have.
package jetbrains.charisma.workflow.exceptions

class UnknownFieldException(entityName: String, projectName: String, fieldName: String) :
    RuntimeException("$entityName has no field \"$fieldName\" in project $projectName")
