#import "Common/ShaderLib/GLSLCompat.glsllib"

uniform float m_Exposure;

varying vec3 inScatter;
varying vec3 attenuation;

// The ground, grey, reflects a quarter of the sunlight that reaches it through the atmosphere;
// the light scattered in front of it is added, and the sum tone-mapped by the exposure.
void main()
{
    vec3 color = inScatter + 0.25 * attenuation;
    gl_FragColor = vec4( 1.0 - exp( -m_Exposure * color ), 1.0 );
}
