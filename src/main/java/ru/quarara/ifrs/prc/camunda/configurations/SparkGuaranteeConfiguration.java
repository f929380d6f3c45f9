/*
 * Loads classpath k8s/spark-guarantee.yaml through YamlPropertySourceFactory and publishes its
 * guarantee-manifest.* entries as the Properties bean guarantee-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-guarantee.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkGuaranteeConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "guarantee-properties")
    @ConfigurationProperties(prefix = "guarantee-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}
