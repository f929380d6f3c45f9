/*
 * Loads classpath k8s/spark-import.yaml through YamlPropertySourceFactory and publishes its
 * import-manifest.* entries as the Properties bean import-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-import.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkImportConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "import-properties")
    @ConfigurationProperties(prefix = "import-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}
