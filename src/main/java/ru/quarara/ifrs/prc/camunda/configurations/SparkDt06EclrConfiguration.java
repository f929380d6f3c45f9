/*
 * Loads classpath k8s/spark-dt-06-eclr.yaml through YamlPropertySourceFactory and publishes its
 * dt-06-eclr-manifest.* entries as the Properties bean dt-06-eclr-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-dt-06-eclr.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkDt06EclrConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "dt-06-eclr-properties")
    @ConfigurationProperties(prefix = "dt-06-eclr-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}
