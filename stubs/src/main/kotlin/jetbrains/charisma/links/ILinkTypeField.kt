// Stand-in for the host's issue field that stands for one side of a link type.
package jetbrains.charisma.links

import jetbrains.youtrack.api.parser.IField

interface ILinkTypeField : IField
