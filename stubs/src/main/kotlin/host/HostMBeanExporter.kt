// Stand-in for the host's JMX export: every @ManagedResource bean of the context is registered on the platform MBean server, listed under the type its @ManagedResourceType names.
package host

import jetbrains.youtrack.core.jmx.ManagedResourceType
import org.springframework.aop.support.AopUtils
import org.springframework.jmx.export.annotation.AnnotationMBeanExporter
import org.springframework.jmx.support.RegistrationPolicy
import org.springframework.stereotype.Component
import java.util.Hashtable
import javax.management.ObjectName

@Component
class HostMBeanExporter : AnnotationMBeanExporter() {
    init {
        setRegistrationPolicy(RegistrationPolicy.REPLACE_EXISTING)
        setNamingStrategy { bean, beanKey ->
            val beanClass = AopUtils.getTargetClass(bean)
            val type = beanClass.getAnnotation(ManagedResourceType::class.java)?.value ?: beanClass.simpleName
            ObjectName(DOMAIN, Hashtable(mapOf("type" to type, "name" to beanKey)))
        }
    }

    companion object {
        const val DOMAIN = "jetbrains.youtrack"
    }
}
