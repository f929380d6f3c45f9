/*
 * Loads classpath k8s/spark-dt-04-ccf.yaml through YamlPropertySourceFactory and publishes its
 * dt-04-ccf-manifest.* entries as the Properties bean dt-04-ccf-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-dt-04-ccf.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkDt04CcfConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "dt-04-ccf-properties")
    @ConfigurationProperties(prefix = "dt-04-ccf-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}
