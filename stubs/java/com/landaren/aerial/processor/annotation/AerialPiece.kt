// Stand-in for the outside attribution SDK's collector mark (its annotation processor is not
// rebuilt): names the report field a collector fills; CollectorHolder registers the collectors.
package com.landaren.aerial.processor.annotation

@Target(AnnotationTarget.CLASS)
annotation class AerialPiece(val pieceName: String)
