/*
 * Loads classpath k8s/spark-dt-05-cpr.yaml through YamlPropertySourceFactory and publishes its
 * dt-05-cpr-manifest.* entries as the Properties bean dt-05-cpr-properties.
 */
package ru.quarara.ifrs.prc.camunda.configurations;

import java.util.Properties;

import lombok.NoArgsConstructor;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;

@Configuration
@PropertySource(value = "classpath:k8s/spark-dt-05-cpr.yaml", factory = YamlPropertySourceFactory.class)
@NoArgsConstructor
public class SparkDt05CprConfiguration {

    /**
     * The method returns an empty Properties; Spring then binds the prefixed keys into it.
     */
    @Bean(name = "dt-05-cpr-properties")
    @ConfigurationProperties(prefix = "dt-05-cpr-manifest")
    public Properties getProperties(){
        return new Properties();
    }

}
