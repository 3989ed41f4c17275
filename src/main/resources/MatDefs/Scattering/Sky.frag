#import "Common/ShaderLib/GLSLCompat.glsllib"

uniform vec3 m_LightDir;
uniform float m_G;
uniform float m_G2;
uniform float m_Exposure;

varying vec3 rayleighColor;
varying vec3 mieColor;
varying vec3 toCamera;

// Rayleigh and Mie in-scattering weighted by their phase functions, tone-mapped by the exposure.
void main()
{
    float cosAngle = dot( m_LightDir, normalize( toCamera ) );
    float cos2 = cosAngle * cosAngle;
    float rayleighPhase = 0.75 * ( 1.0 + cos2 );
    float miePhase = 1.5 * ( ( 1.0 - m_G2 ) / ( 2.0 + m_G2 ) ) * ( 1.0 + cos2 )
            / pow( 1.0 + m_G2 - 2.0 * m_G * cosAngle, 1.5 );
    vec3 color = rayleighPhase * rayleighColor + miePhase * mieColor;
    gl_FragColor = vec4( 1.0 - exp( -m_Exposure * color ), 1.0 );
}
